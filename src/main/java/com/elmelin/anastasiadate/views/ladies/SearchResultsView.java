/*
 * Shows a fixed list of found ladies under kept headers, with the member's contacts grouped first;
 * tapping a lady passes her to the controller.
 */
package com.elmelin.anastasiadate.views.ladies;

import android.view.View;
import android.widget.AdapterView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.member.Member;
import com.elmelin.anastasiadate.widget.GroupedDataAdapter;
import com.elmelin.anastasiadate.widget.list.KeptHeadersList;
import com.elmelin.anastasiadate.widget.list.sort.BeautifulLadiesSort;
import com.welrotec.mdtlib.functional.Factory;
import com.welrotec.mdtlib.views.BasicView;

import java.util.List;
import java.util.Map;

public class SearchResultsView extends BasicView<SearchResultsViewController> {
    public SearchResultsView(final SearchResultsViewController controller) {
        super(controller, R.layout.view_search_results);
        final KeptHeadersList<Member, LadyItem> list = view().findViewById(R.id.results);
        // Items get no contact toggle, so the contact button stays hidden in search results.
        list.setAdapter(new GroupedDataAdapter<Member, LadyItem>(new Factory<LadyItem>() {
            @Override
            public LadyItem create() {
                return new LadyItem(null);
            }
        }));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                controller.onSelected((Member) parent.getItemAtPosition(position));
            }
        });
        // Built once in the constructor from the controller's results. LadiesGrouping leaves out
        // empty groups, so at most two groups come back, contacts then the others.
        final Map<String, List<Member>> groups =
                LadiesGrouping.group(controller.activity(), BeautifulLadiesSort.BeautifulLadiesFirst, controller.results());
        for (Map.Entry<String, List<Member>> group : groups.entrySet()) {
            list.addData(group.getKey(), group.getValue());
        }
        // No groups means no results at all, so the empty message replaces the list; otherwise the
        // adapter is updated once, after every group is added.
        if (groups.isEmpty()) {
            list.setVisibility(View.GONE);
            view().findViewById(R.id.empty).setVisibility(View.VISIBLE);
        } else {
            list.updateAdapter();
        }
    }
}
