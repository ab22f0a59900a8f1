/*
 * Offers two actions on a lady in a plain item dialog: blocking her or reporting her. Blocking
 * calls the API under a blocking spinner and runs the caller's callback on success. Reporting
 * first renders the activity's window to a PNG in the cache folder, then sends that path with the
 * report and shows a toast with the outcome. All methods are static and take the activity they
 * work on.
 */
package com.elmelin.anastasiadate.views.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Toast;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.userreport.ReportManager;
import com.elmelin.anastasiadate.widget.BlockingSpinnerWaitDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The member's actions on a lady from her profile or photos: block her, report her with a shot of
 * the screen.
 */
public final class ProfileOptions {
    /**
     * Holds only static helpers, so no instance is made.
     */
    private ProfileOptions() {
    }

    public static void show(final Activity activity, final long ladyId, final Runnable onBlocked) {
        new AlertDialog.Builder(activity)
                .setItems(new CharSequence[]{activity.getString(R.string.profile_block),
                        activity.getString(R.string.profile_report)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is the block entry and any other index is the report entry,
                        // matching the array order above.
                        if (which == 0) {
                            block(activity, ladyId, onBlocked);
                        } else {
                            report(activity, ladyId);
                        }
                    }
                })
                .show();
    }

    private static void block(final Activity activity, long ladyId, final Runnable onBlocked) {
        BlockingSpinnerWaitDialog.withOperation(activity, ApiServer.instance().blockProfile(ladyId,
                new ApiReceiver<EmptyResponse>() {
                    @Override
                    public void receive(int code, EmptyResponse data, ErrorList errors) {
                        // Only HTTP 200 counts as blocked; any other code shows the error list as
                        // text and leaves the callback unrun.
                        if (code == 200) {
                            onBlocked.run();
                        } else {
                            Toast.makeText(activity, String.valueOf(errors), Toast.LENGTH_LONG).show();
                        }
                    }
                }).inForeGround());
    }

    private static void report(final Activity activity, long ladyId) {
        // The screenshot is taken synchronously here, before the request starts.
        BlockingSpinnerWaitDialog.withOperation(activity, ReportManager.instance().sendReport(ladyId,
                screenshot(activity, ladyId), new ApiReceiver<EmptyResponse>() {
                    @Override
                    public void receive(int code, EmptyResponse data, ErrorList errors) {
                        Toast.makeText(activity, code == 200 ? activity.getString(R.string.profile_report_sent)
                                : String.valueOf(errors), Toast.LENGTH_LONG).show();
                    }
                }));
    }

    /**
     * The path of a shot of the screen, or null when it can't be written.
     */
    private static String screenshot(Activity activity, long ladyId) {
        final View screen = activity.getWindow().getDecorView();
        // Width and height are raised to at least 1 because Bitmap.createBitmap rejects zero
        // sizes, which a view not yet laid out reports.
        final Bitmap shot = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // There is one file per lady in the cache folder, so reporting the same lady again
        // overwrites the earlier shot.
        final File file = new File(activity.getCacheDir(), "report-" + ladyId + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }
}
