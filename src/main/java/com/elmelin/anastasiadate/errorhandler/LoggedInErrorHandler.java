/*
 * Adds session handling to the basic handler. Errors other than 401 get the basic toast handling.
 * A 401 logs the member out and restarts the app at AnastasiaDateBasicActivity in a fresh task.
 */
package com.elmelin.anastasiadate.errorhandler;

import android.app.Activity;
import android.content.Intent;

import com.elmelin.anastasiadate.activities.AnastasiaDateBasicActivity;
import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;

import java.net.HttpURLConnection;

/**
 * For screens that need a session: a 401 ends the session and starts the app over from its
 * entry screen.
 */
public class LoggedInErrorHandler extends BasicErrorHandler {
    /**
     * Kept here as well because the parent's activity field is private.
     */
    private final Activity _activity;

    public LoggedInErrorHandler(Activity activity) {
        super(activity);
        _activity = activity;
    }

    @Override
    protected boolean onError(int errorCode, ErrorList errorList) {
        if (errorCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
            return super.onError(errorCode, errorList);
        }
        // The logout answer is ignored, and the restart below does not wait for it.
        AuthManager.instance().logout(new ApiReceiver<EmptyResponse>() {
            @Override
            public void receive(int code, EmptyResponse data, ErrorList errors) {
            }
        });
        // NEW_TASK with CLEAR_TASK removes every activity of the task, so Back can't return to a
        // screen that needed the session.
        _activity.startActivity(new Intent(_activity, AnastasiaDateBasicActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // Returns true so the 401 counts as handled, and no toast is shown.
        return true;
    }
}
