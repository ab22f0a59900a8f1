/*
 * A client-side facade for the status notification service. It reaches the service through a
 * ServiceAccessor and forwards each request inside a withService callback. The constructor hands
 * over the notification ID, which the service must receive before any message, because messages
 * that arrive earlier are logged and dropped. Start posts or replaces the message, and stop ends
 * the indication.
 */
package com.elmelin.anastasiadate.utils.activity;

import android.app.Activity;
import android.content.Context;

import com.welrotec.mdtlib.service.ServiceAccessor;

public class BackgroundActivityIndicator {

    public BackgroundActivityIndicator(Context aContext, final int aStatusNotificationID) {
        _serviceAccessor = new ServiceAccessor<>(aContext, BackgroundActivityIndicationService.class, new BackgroundActivityIndicationService.BindProvider());
        _serviceAccessor.withService(true, new Runnable() {
            @Override
            public void run() {
                _serviceAccessor.service().setStatusNotificationID(aStatusNotificationID);
            }
        });
    }

    public void startIndicatingActivity(Activity aActivty, final CharSequence aStatusMessage) {
        _serviceAccessor.withService(true, new Runnable() {
            @Override
            public void run() {
                _serviceAccessor.service().updateStatusMessage(aStatusMessage);
            }
        });
    }

    public void stopIndicatingActivity(Activity aActivity) {
        // Stopping passes false to withService, unlike the other two requests.
        _serviceAccessor.withService(false, new Runnable() {
            @Override
            public void run() {
                _serviceAccessor.service().stopStatusIndication();
            }
        });
    }

    ServiceAccessor<BackgroundActivityIndicationService, BackgroundActivityIndicationService.BindProvider> _serviceAccessor;
}
