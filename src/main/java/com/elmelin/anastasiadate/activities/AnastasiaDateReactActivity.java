package com.elmelin.anastasiadate.activities;

import android.content.Intent;
import android.os.Bundle;

import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.react.ReactContextProvider;
import com.elmelin.anastasiadate.react.ReactViewController;
import com.elmelin.anastasiadate.react.ui.ReactViewControllerLifecycle;
import com.facebook.react.ReactNativeHost;
import com.welrotec.mdtlib.views.ViewControllerActivity;
import com.welrotec.mdtlib.views.ViewControllerLifecycle;

/**
 * Hosts a React screen (a ReactViewController given with startWithController) on the app's one
 * React instance.
 */
public class AnastasiaDateReactActivity extends ViewControllerActivity {
    /**
     * Taken from the one shared provider, so every React screen runs on the same host.
     */
    public ReactNativeHost getReactNativeHost() {
        return SharedDomains.getDomain(this).getService(ReactContextProvider.class).reactNativeHost();
    }

    @Override
    protected ViewControllerLifecycle createLifecycle(Bundle savedInstanceState) {
        // There is no default factory: the intent must carry the controller, and the cast below
        // requires a ReactViewController.
        return new ReactViewControllerLifecycle(this, null, getIntent(), savedInstanceState) {
            // Every result goes straight to the controller, even while it is inactive.
            @Override
            public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
                // A payment's result must be known before the controller activates: activation
                // handles it.
                ((ReactViewController) _controller).onActivityResult(requestCode, resultCode, data);
            }
        };
    }
}
