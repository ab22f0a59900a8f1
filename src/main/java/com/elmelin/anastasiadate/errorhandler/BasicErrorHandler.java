/*
 * Sorts a server answer into success or error for a screen. handleError counts a 2xx status with a
 * null or empty error list as success and returns onOk's value. Every other case goes to onError,
 * and its return value is passed back. Subclasses override either hook.
 */
package com.elmelin.anastasiadate.errorhandler;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.ErrorList;

/**
 * Success (2xx without errors) goes to onOk(), anything else to onError(), which by default
 * shows the server's messages in a toast.
 */
public class BasicErrorHandler implements ErrorHandler {
    private final Activity _activity;

    public BasicErrorHandler(Activity activity) {
        _activity = activity;
    }

    @Override
    public boolean handleError(int statusCode, ErrorList errors) {
        // A 2xx answer that carries messages, for example 200 with one error, is still treated as
        // an error.
        if (statusCode >= 200 && statusCode < 300 && (errors == null || errors.errors().isEmpty())) {
            return onOk();
        }
        return onError(statusCode, errors);
    }

    protected boolean onOk() {
        return false;
    }

    protected boolean onError(int errorCode, ErrorList errorList) {
        final String message;
        // Status 0 gets the no-connection text. Any other status with no messages gets the generic
        // server text. Otherwise each message goes on its own line.
        if (errorCode == 0) {
            message = _activity.getString(R.string.error_no_connection);
        } else if (errorList == null || errorList.errors().isEmpty()) {
            message = _activity.getString(R.string.error_server);
        } else {
            message = TextUtils.join("\n", errorList.errors());
        }
        Toast.makeText(_activity, message, Toast.LENGTH_LONG).show();
        // True tells the caller the error was dealt with.
        return true;
    }
}
