/*
 * Runs one server request inside a composite operation. From its callback it may replace that
 * request with an alert operation showing an update dialog. The dialog's positive button opens the
 * app's store page by package name; the negative one just closes it.
 */
package com.elmelin.anastasiadate.dispatch.configuration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateBasicActivity;
import com.elmelin.anastasiadate.billing.utils.AlertOperation;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.welrotec.mdtlib.operation.CompositeOperation;
import com.welrotec.mdtlib.views.interfaces.ViewController;

/**
 * Asks the server for the latest published version; when it is newer than this one and the
 * screen shows no popup, offers the update in the store. Errors are ignored.
 */
public class AppUpdatesCheck extends CompositeOperation {
    /**
     * Asked last, after the screen's active check; false suppresses the dialog.
     */
    public interface AvailabilityChecker {
        boolean isAvailable();
    }

    public AppUpdatesCheck(final AnastasiaDateBasicActivity activity, final ViewController controller,
                           final AvailabilityChecker checker) {
        setSlave(ApiServer.instance().getActualPublishedVersionCode(new ApiReceiver<Integer>() {
            @Override
            public void receive(int code, Integer published, ErrorList errors) {
                // All five conditions must hold. For example, published 42 against installed 41
                // shows the dialog only if the controller is still active and the checker agrees;
                // a failed request or a null version shows nothing.
                if (code == 200 && published != null && published > installedVersion(activity)
                        && controller.isActive() && checker.isAvailable()) {
                    // The runnable handed to the alert operation does nothing.
                    setSlave(new AlertOperation(new AlertDialog.Builder(activity)
                            .setMessage(R.string.update_available)
                            .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=" + activity.getPackageName())));
                                }
                            })
                            .setNegativeButton(R.string.later, null)
                            .create(), new Runnable() {
                        @Override
                        public void run() {
                        }
                    }).show());
                }
            }
        }));
    }

    /**
     * Reads the deprecated int versionCode, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    private static int installedVersion(AnastasiaDateBasicActivity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package can't be found, the installed version counts as the largest int. Then
            // no published version is newer and no dialog appears.
            return Integer.MAX_VALUE;
        }
    }
}
