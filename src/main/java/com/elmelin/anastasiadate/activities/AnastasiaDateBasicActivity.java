package com.elmelin.anastasiadate.activities;

import android.content.Intent;
import android.os.Bundle;

import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.utils.notifications.RedirectedNotification;
import com.elmelin.anastasiadate.utils.tracker.MobileTracker;
import com.elmelin.anastasiadate.views.correspondence.details.DetailedLetterViewControllerInterface;
import com.elmelin.anastasiadate.views.navigation.NavigationViewController;
import com.elmelin.anastasiadate.widget.BasicViewControllerWithReloadAndErrorHandler;
import com.welrotec.mdtlib.functional.Factory;
import com.welrotec.mdtlib.views.ViewControllerActivity;
import com.welrotec.mdtlib.views.ViewControllerLifecycle;
import com.welrotec.mdtlib.views.interfaces.ViewController;
import com.welrotec.mdtlib.views.traits.ActivityResultHandler;

/**
 * The app's host of one view controller, and its entry point: without a controller in the Intent
 * it shows the default one, told what link or push opened the app.
 */
public class AnastasiaDateBasicActivity extends ViewControllerActivity {

    /**
     * The entry screen's controller: the launch decision screen.
     */
    protected ViewController defaultController(RedirectedNotification notification) {
        return new NavigationViewController(null, notification);
    }

    @Override
    protected ViewControllerLifecycle createLifecycle(Bundle savedInstanceState) {
        // A tapped push's click, tracked once.
        final Object event = getIntent().getSerializableExtra("EXTRA_TRACK_EVENT");
        // Only on a fresh start: a recreated activity keeps the same intent, and tracking again
        // would count the click twice.
        if (savedInstanceState == null && event != null) {
            SharedDomains.getDomain(this).getService(MobileTracker.class).track((MobileTracker.EventWithData) event);
        }
        // Used only when the intent carries no controller. The notification is read from the
        // intent when the default is made.
        return new ViewControllerLifecycle(this, new Factory<ViewController>() {
            @Override
            public ViewController create() {
                return defaultController(new RedirectedNotification(getIntent()));
            }
        }, getIntent(), savedInstanceState) {
            // The reload controller sees the result first; when it takes the result, nothing else
            // sees it. An inactive letter controller gets the result directly.
            @Override
            public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
                // The reload screen's answer must be known before the controller activates.
                if (!(_controller instanceof BasicViewControllerWithReloadAndErrorHandler)
                        || !((BasicViewControllerWithReloadAndErrorHandler<?, ?>) _controller)
                        .takeReloadResult(requestCode, resultCode)) {
                    // So must the letter screen's: it acts on them when it activates (a reply
                    // refused for want of credits opens the purchase screen, a purchase resends it).
                    if (_controller instanceof DetailedLetterViewControllerInterface && !_controller.isActive()) {
                        ((ActivityResultHandler) _controller).onActivityResult(requestCode, resultCode, data);
                    } else {
                        // Active controllers, and all other kinds, get the lifecycle's usual
                        // delivery.
                        super.handleOnActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        };
    }
}
