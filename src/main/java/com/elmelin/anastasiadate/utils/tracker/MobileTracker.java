package com.elmelin.anastasiadate.utils.tracker;

import android.util.Log;

import com.elmelin.anastasiadate.data.tracking.annals.ClickOnPushNotification;
import com.elmelin.anastasiadate.data.webapi.billing.CreditsPackage;
import com.elmelin.anastasiadate.data.webapi.billing.PaymentType;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;

import java.io.Serializable;

import io.jaltedex.dmp.JalteDexDmp;

/**
 * The app's analytics events. Registrations go on to the JalteDex tracker, which
 * DateApplication starts; events it has no call for are only logged.
 */
public class MobileTracker {
    private static final String TAG = "MobileTracker";

    public enum TrackEvent {
        NOTIFICATION_CLICK;

        /**
         * The event with its data, to be tracked where it is handed on to; the data must be
         * Serializable when the event goes into an Intent.
         */
        public EventWithData withData(Object eventData) {
            return new EventWithData(this, eventData);
        }
    }

    /**
     * Serializable so it can travel as an Intent extra. Serializing fails when the data is not
     * Serializable.
     */
    public static class EventWithData implements Serializable {
        private final TrackEvent _event;
        private final Object _data;

        EventWithData(TrackEvent event, Object data) {
            _event = event;
            _data = data;
        }

        public TrackEvent event() {
            return _event;
        }

        public Object data() {
            return _data;
        }
    }

    public void trackLogin() {
        Log.i(TAG, "login");
    }

    public void trackRegistration() {
        Log.i(TAG, "registration");
    }

    public void trackRegistrationWithEmail(String email) {
        // The e-mail goes on to JalteDex as the registration's identity.
        JalteDexDmp.getInstance().trackRegistration(email);
    }

    public void trackPurchase(CreditsPackage creditsPackage, String orderId, String store, PaymentType paymentType,
                              boolean renewal) {
        // Only the product id, order id, price and currency reach the tracker.
        JalteDexDmp.getInstance().trackPurchase(creditsPackage.productId(), orderId, creditsPackage.price(),
                creditsPackage.currency());
    }

    /**
     * Sends on an event handed over with its data: a push click goes to the tracking service.
     */
    public void track(EventWithData event) {
        // Only push-click data is sent; events with any other data are dropped.
        if (event.data() instanceof ClickOnPushNotification) {
            // The answer is ignored, and the call runs in the background, tied to no screen.
            ApiServer.instance().trackClickOnPushNotification(AuthManager.instance().sessionId(),
                    (ClickOnPushNotification) event.data(), (code, data, errors) -> { }).inBackGround();
        }
    }
}
