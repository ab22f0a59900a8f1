/*
 * Routes each broadcast it gets. A dismissal intent only resets that lady's chat count. Any other
 * intent is read as a push: its extras become a PushNotificationMessage, and when the system has
 * notifications turned off for the app, only a disabled event is reported. Otherwise the push's
 * type picks the builder method, which gets a callback that posts the finished notification and
 * reports it displayed. Counts live in the static INFO, so they are shared by every receiver
 * instance and every builder made here.
 */
package com.elmelin.anastasiadate.dispatch.notification;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.elmelin.anastasiadate.data.chat.PushNotificationMessage;
import com.elmelin.anastasiadate.data.tracking.annals.PushDisabledEventData;
import com.elmelin.anastasiadate.data.tracking.annals.PushEventDataFactory;
import com.elmelin.anastasiadate.data.tracking.annals.PushReceivedEventData;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.welrotec.mdtlib.functional.Receiver;

/**
 * The push handler: the system hands it a push's data as extras; it posts the notification of the
 * push's kind and reports it shown, or not shown when the member turned notifications off.
 * Registered by the app for dismissed chat notifications too, which reset the lady's count.
 */
public class PushNotificationReceiver extends BroadcastReceiver {
    /**
     * The action of the intent the app registers for a dismissed chat notification; its
     * "author_id" extra names the lady.
     */
    public static final String DELETE_NOTIFICATION = "com.elmelin.anastasiadate.dispatch.notification.DELETE_NOTIFICATION";
    /**
     * Static so the counts outlive each receiver instance; the same provider both feeds every
     * builder and is reset here.
     */
    private static final PushNotificationInfoProvider INFO = new PushNotificationInfoProvider();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DELETE_NOTIFICATION.equals(intent.getAction())) {
            // A missing extra reads as 0, which resets the count kept under id 0.
            INFO.resetNotificationsCount(intent.getLongExtra("author_id", 0));
            return;
        }
        final PushNotificationMessage message = new PushNotificationMessage(intent.getExtras());
        final NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Null when logged out; it is passed to both tracking calls as it is.
        final String session = AuthManager.instance().sessionId();
        // Checks the app-wide switch through NotificationManagerCompat; no notification is built
        // then, and the report is sent in the background with a receiver that ignores the answer.
        if (!manager.areNotificationsEnabled()) {
            ApiServer.instance().trackNotificationDisabled(session,
                    (PushDisabledEventData) PushEventDataFactory.getPushEventData(message, true, false),
                    (code, data, errors) -> { }).inBackGround();
            return;
        }
        // A new builder per push, all sharing INFO.
        final NotificationBuilder builder = new NotificationBuilder(INFO);
        final Receiver<Notification> post = notification -> {
            // The id comes from the type and the sender, so a new push of the same type from the
            // same lady replaces her earlier notification, while other types get their own.
            manager.notify(INFO.notificationId(message.type(), message.senderId()), notification);
            // Reported only after notify, so a push the builder never hands to post is never
            // counted as displayed.
            ApiServer.instance().trackNotificationDisplayed(session,
                    (PushReceivedEventData) PushEventDataFactory.getPushEventData(message, false, false),
                    (code, data, errors) -> { }).inBackGround();
        };
        // "online" and "chat" have their own layouts; every other type, including a missing one,
        // gets the common layout.
        if ("online".equals(message.type())) {
            builder.prepareOnlineNotification(message, post);
        } else if ("chat".equals(message.type())) {
            builder.prepareChatNotification(message, post);
        } else {
            builder.prepareCommonNotification(message, post);
        }
    }
}
