/*
 * Wraps the ladies list layout, wires the controller in as the list's contact toggle, and switches
 * the empty message on or off.
 */
package com.elmelin.anastasiadate.views.ladies;

import android.view.View;

import com.elmelin.anastasiadate.R;
import com.welrotec.mdtlib.views.BasicView;

public class LadiesListView extends BasicView<LadiesListViewController> {
    public LadiesListView(LadiesListViewController controller) {
        super(controller, R.layout.view_ladies_list);
        list().setContactToggle(controller);
    }

    /**
     * Looked up on every call rather than cached.
     */
    public LadiesList list() {
        return view().findViewById(R.id.ladies_list);
    }

    public void showEmpty(boolean empty) {
        view().findViewById(R.id.empty).setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
