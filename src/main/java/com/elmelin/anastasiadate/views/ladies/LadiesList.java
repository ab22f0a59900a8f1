/*
 * A pull-to-refresh list whose rows are LadyItem views, each given the contact toggle set on this
 * list.
 */
package com.elmelin.anastasiadate.views.ladies;

import android.content.Context;
import android.util.AttributeSet;

import com.elmelin.anastasiadate.data.member.Member;
import com.elmelin.anastasiadate.widget.list.UpdatedPullingList;
import com.welrotec.mdtlib.functional.Factory;

/**
 * A paged, pull-to-refresh list of ladies.
 */
public class LadiesList extends UpdatedPullingList<Member, LadyItem> {
    /**
     * Read when each item is created, not when it is set, so it must be set before rows are made;
     * LadiesListView does so in its constructor. A null toggle leaves items without a contact
     * button.
     */
    private LadyItem.ContactToggle _toggle;

    public LadiesList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContactToggle(LadyItem.ContactToggle toggle) {
        _toggle = toggle;
    }

    @Override
    protected Factory listItemFactory() {
        return new Factory<LadyItem>() {
            @Override
            public LadyItem create() {
                return new LadyItem(_toggle);
            }
        };
    }
}
