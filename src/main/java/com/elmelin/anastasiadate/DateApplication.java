/*
 * Starts the app's process-wide state once. It keeps the application context in a static field and
 * builds the one service domain that every screen reads through SharedDomains. It then starts
 * tracking, gives the image loader its download source, listens for dismissed pushes and creates
 * the notification channel. Some services share instances: the endpoint set goes both into the
 * domain and into ConfigurationManager, and the AuthManager goes both into the domain and into the
 * React context provider. Everything later reads these services from the domain, so onCreate must
 * finish before any screen asks for one.
 */
package com.elmelin.anastasiadate;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.elmelin.anastasiadate.dispatch.DownloadSourceWrapper;
import com.elmelin.anastasiadate.dispatch.Navigation;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.account.BillingApiManager;
import com.elmelin.anastasiadate.dispatch.account.ClientManager;
import com.elmelin.anastasiadate.dispatch.account.FinanceService;
import com.elmelin.anastasiadate.dispatch.chat.ChatHistory;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;
import com.elmelin.anastasiadate.dispatch.facebook.FacebookManager;
import com.elmelin.anastasiadate.dispatch.google.GoogleLoginManager;
import com.elmelin.anastasiadate.dispatch.notification.PushNotificationReceiver;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.elmelin.anastasiadate.dispatch.server.EnvironmentEndpointsSet;
import com.elmelin.anastasiadate.react.ReactContextProvider;
import com.elmelin.anastasiadate.react.ReactContextProviderImpl;
import com.elmelin.anastasiadate.utils.DefaultUrlResolver;
import com.elmelin.anastasiadate.utils.tracker.MobileTracker;
import com.elmelin.anastasiadate.views.presents.PresentsPaymentObservable;
import com.elmelin.anastasiadate.views.presents.PresentsPaymentObserver;
import com.welrotec.mdtlib.images.decoder.DecoderFactory;
import com.welrotec.mdtlib.images.engine.ImageObtainer;

import io.jaltedex.dmp.JalteDexDmp;

/**
 * The app: registers its services and the notification channel at start.
 */
public class DateApplication extends Application {
    /**
     * Null until onCreate runs. The application context lives as long as the process, so holding
     * it statically does not keep an activity alive.
     */
    private static Context _context;

    public static Context getContext() {
        return _context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        _context = getApplicationContext();

        final EnvironmentEndpointsSet environments = new EnvironmentEndpointsSet();
        final AuthManager authManager = new AuthManager(this);
        // The presents screens report payments to the object the React side listens to.
        final PresentsPaymentObservable presentsPayment = new PresentsPaymentObservable();
        // The payments object is registered under two keys, observable and observer, so both sides
        // look up one and the same instance.
        SharedDomains.setDomain(new SharedDomains.Domain()
                .addService(EnvironmentEndpointsSet.class, environments)
                .addService(ConfigurationManager.class, new ConfigurationManager(this, environments))
                .addService(AuthManager.class, authManager)
                .addService(ChatHistory.class, new ChatHistory())
                .addService(BillingApiManager.class, new BillingApiManager())
                .addService(ClientManager.class, new ClientManager())
                .addService(FinanceService.class, new FinanceService())
                .addService(FacebookManager.class, new FacebookManager())
                .addService(GoogleLoginManager.class, new GoogleLoginManager())
                .addService(MobileTracker.class, new MobileTracker())
                .addService(Navigation.class, new Navigation())
                .addService(PresentsPaymentObservable.class, presentsPayment)
                .addService(PresentsPaymentObserver.class, presentsPayment)
                .addService(ReactContextProvider.class, new ReactContextProviderImpl(this, authManager)));
        JalteDexDmp.getInstance().startTracking(this);
        ImageObtainer.instance().addSource(new DownloadSourceWrapper(new DefaultUrlResolver(), new DecoderFactory()));
        // The filter matches only the delete action, so this receiver hears only dismissals of the
        // app's pushes.
        final IntentFilter dismissed = new IntentFilter(PushNotificationReceiver.DELETE_NOTIFICATION);
        // The overload taking export flags exists from API 33. RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(new PushNotificationReceiver(), dismissed, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(new PushNotificationReceiver(), dismissed);
        }

        // Notification channels exist from API 26. From then on a notification is shown only under
        // an existing channel, so pushes must use the id "notifications" created here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    "notifications", getString(R.string.notifications_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
