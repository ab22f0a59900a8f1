package com.elmelin.anastasiadate.dispatch;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.views.login.LoginViewControllerInterface;

/**
 * Popups that lead from one screen to another.
 */
public class Navigation {
    /**
     * The Facebook account has no member: offers the join screen, whose Facebook sign-in links it.
     */
    public void showNotRegisteredByFacebook(final LoginViewControllerInterface controller) {
        // The dialog needs the controller's activity to be live when it shows. OK only dismisses
        // the dialog.
        new AlertDialog.Builder(controller.activity())
                .setMessage(R.string.not_registered_by_facebook)
                .setPositiveButton(R.string.join_free, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        controller.goToJoinFree();
                    }
                })
                .setNegativeButton(R.string.ok, null)
                .show();
    }
}
