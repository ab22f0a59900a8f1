package com.elmelin.anastasiadate.widget;

import android.app.Activity;

import com.elmelin.anastasiadate.R;
import com.welrotec.mdtlib.utils.ViewClickHandler;
import com.welrotec.mdtlib.views.BasicView;

/**
 * The screen shown when a request got no answer: Retry closes it with RESULT_OK, Back with
 * RESULT_CANCELED.
 */
public class ReloadViewController extends ADBasicViewController<BasicView<ReloadViewController>> {

    @Override
    protected BasicView<ReloadViewController> spawnView() {
        final BasicView<ReloadViewController> view = new BasicView<>(this, R.layout.view_error);
        new ViewClickHandler<ReloadViewController>(this, view.view(), R.id.retry) {
            @Override
            public void handleClick() {
                // takeReloadResult reads RESULT_OK as retry. Back leaves the result at Android's
                // default, RESULT_CANCELED.
                activity().setResult(Activity.RESULT_OK);
                activity().finish();
            }
        };
        return view;
    }
}
