/*
 * Keeps the lady's and client's ids. When run, it starts a new DirectCall with the given activity,
 * an error handler bound to that activity, and the API server.
 */
package com.elmelin.anastasiadate.dispatch;

import android.app.Activity;
import android.os.Bundle;

import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.errorhandler.BasicErrorHandler;
import com.elmelin.anastasiadate.functional.Action;

/**
 * Starts the direct call to the lady again once credits were bought for it.
 */
public class DirectCallAction implements Action {
    private final long _ladyId;
    private final long _clientId;

    public DirectCallAction(long ladyId, long clientId) {
        _ladyId = ladyId;
        _clientId = clientId;
    }

    @Override
    public void doIt(Activity activity, Bundle arguments) {
        // DirectCall takes the client id first and then the lady's, the reverse of this class's
        // constructor.
        new DirectCall(activity, _clientId, _ladyId, new BasicErrorHandler(activity), ApiServer.instance());
    }
}
