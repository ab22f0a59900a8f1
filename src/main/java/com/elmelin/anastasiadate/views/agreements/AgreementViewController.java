/*
 * Base screen for the app's fixed legal texts. A subclass passes a title and a text string
 * resource, and spawnView inflates the shared agreements layout. It then sets the title on the
 * action bar, puts a back action at the bar's left and writes the text into the body.
 */
package com.elmelin.anastasiadate.views.agreements;

import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.elmelin.anastasiadate.widget.ADBasicViewController;
import com.elmelin.anastasiadate.widget.navigation.bar.ActionBar;
import com.elmelin.anastasiadate.widget.navigation.bar.ActionInfo;
import com.elmelin.anastasiadate.widget.styles.ActionBarButtonIcon;
import com.welrotec.mdtlib.views.BasicView;

/**
 * An agreement's text under its title; Back closes it.
 */
public abstract class AgreementViewController extends ADBasicViewController<BasicView<AgreementViewController>> {
    private final int _titleId;
    private final int _textId;

    protected AgreementViewController(int titleId, int textId) {
        _titleId = titleId;
        _textId = textId;
    }

    @Override
    protected BasicView<AgreementViewController> spawnView() {
        final BasicView<AgreementViewController> view = new BasicView<>(this, R.layout.view_agreements);
        final ActionBar actionBar = view.view().findViewById(R.id.action_bar);
        actionBar.setTitle(_titleId);
        // Back finishes the hosting activity, which returns to the screen that started it. The
        // icon is the brand's variant of the back icon when the brand has one.
        actionBar.setLeftAction(this, new ActionInfo(new Runnable() {
            @Override
            public void run() {
                activity().finish();
            }
        }, ResourcesUtils.getSpecializedResourceID(activity(), ActionBarButtonIcon.BACK.iconId())));
        ((TextView) view.view().findViewById(R.id.agreement_text)).setText(_textId);
        return view;
    }
}
