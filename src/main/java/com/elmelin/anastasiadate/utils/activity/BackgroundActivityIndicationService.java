/*
 * A bound service that shows one ongoing status notification and keeps itself in the foreground
 * while that notification is shown. A client gets the instance through LocalBinder, sets the
 * notification ID once, and then posts messages. The first message starts foreground mode with the
 * notification, and later messages replace it through the notification manager under the same ID.
 * Stopping leaves foreground mode and removes the notification, and the next message starts
 * foreground mode again.
 */
package com.elmelin.anastasiadate.utils.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.welrotec.mdtlib.service.ServiceBindProvider;

public class BackgroundActivityIndicationService extends android.app.Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    public class LocalBinder extends Binder {
        public BackgroundActivityIndicationService service() {
            return BackgroundActivityIndicationService.this;
        }
    }

    /**
     * Zero marks the ID as unset, so only the first non-zero ID is kept, and passing 0 leaves it
     * unset.
     */
    public void setStatusNotificationID(int aID) {
        if (_notificationID != 0) {
            Log.e("BackgroundIndicator", "setStatusNotificationID should be called only once.");
            return;
        }
        _notificationID = aID;
    }

    public void updateStatusMessage(CharSequence aMessage) {
        // A message that arrives before an ID is set is logged and dropped.
        if (_notificationID == 0) {
            Log.e("BackgroundIndicator", "An ID of the status notification should be given before showing any notifications.");
            return;
        }
        Notification statusNotification = new NotificationCompat.Builder(this, "notifications")
                .setContentTitle(getString(ResourcesUtils.getSpecializedResourceID(this, R.string.app_name)))
                .setContentText(aMessage)
                .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE))
                .setSmallIcon(ResourcesUtils.getSpecializedResourceID(this, R.drawable.ic_launcher_selector))
                .setOngoing(true)
                .setLocalOnly(true)
                .build();
        if (_didStartForeground) {
            NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(_notificationID, statusNotification);
        } else {
            _didStartForeground = true;
            startForeground(_notificationID, statusNotification);
        }
    }

    public void stopStatusIndication() {
        // The flag is cleared so that the next updateStatusMessage call goes through
        // startForeground again instead of notify.
        _didStartForeground = false;
        stopForeground(true);
    }

    @Override
    public void onDestroy() {
        stopStatusIndication();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }

    private int _notificationID = 0;
    private boolean _didStartForeground = false;

    public static class BindProvider implements ServiceBindProvider<BackgroundActivityIndicationService> {
        @Override
        public BackgroundActivityIndicationService fromBinder(IBinder aBinder) {
            // The cast holds only for binders returned by this service's onBind.
            LocalBinder binder = (LocalBinder)aBinder;
            return binder.service();
        }
    }
}
