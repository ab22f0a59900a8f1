/*
 * Drives a ReactViewController through activity lifecycle events, building on the generic
 * controller lifecycle. On create, the controller builds its view, the React application is
 * started in that root view, and the view becomes the activity's content. On start, the controller
 * is activated only if it is not already active. On destroy, the React application is unmounted
 * before the controller is destroyed. Every handler casts the held controller to
 * ReactViewController, so any other controller type fails with a ClassCastException.
 */
package com.elmelin.anastasiadate.react.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactRootView;
import com.elmelin.anastasiadate.activities.AnastasiaDateReactActivity;
import com.elmelin.anastasiadate.react.ReactViewController;
import com.welrotec.mdtlib.functional.Factory;
import com.welrotec.mdtlib.views.ViewControllerLifecycle;
import com.welrotec.mdtlib.views.interfaces.ViewController;
import com.welrotec.mdtlib.views.traits.MenuProvider;

/**
 * Lifecycle of ReactViewController-based controllers.
 */
public class ReactViewControllerLifecycle extends ViewControllerLifecycle {
    public ReactViewControllerLifecycle(Activity activity, Factory<? extends ViewController> viewControllerFactory,
                                        Intent intent, Bundle savedState) {
        super(activity, viewControllerFactory, intent, savedState);
    }

    /**
     * @implSpec React application's view is set as the activity's content view.
     */
    public void handleOnCreate(Activity activity) {
        // With no controller there is nothing to show, so no content view is set.
        if (_controller == null) {
            return;
        }
        final ReactViewController reactViewController = (ReactViewController)_controller;
        reactViewController.onCreate();
        final ReactView view = (ReactView)reactViewController.view();
        if(view == null) {
            throw new IllegalStateException("App view can not be null here.");
        }
        final ReactRootView reactView = view.reactView();
        if(reactView == null) {
            throw new IllegalStateException("React view can not be null here.");
        }
        startReactApplication(reactViewController, reactView);

        activity.setContentView(reactView);
    }

    @Override
    public void handleOnStart(Activity activity) {
        final ReactViewController reactViewController = (ReactViewController)_controller;

        // An already active controller is not activated again, so repeated starts do nothing.
        if (reactViewController.isActive()) {
            return;
        }
        reactViewController.onActivate();

        // onActivate may leave the controller inactive, and then the menu refresh and the pending
        // result handling are both skipped.
        if (!reactViewController.isActive()) {
            return;
        }

        if (reactViewController instanceof MenuProvider) {
            // The options menu is invalidated so the newly active controller can supply its items;
            // a NoSuchMethodError from this call is swallowed.
            try {
                _activity.invalidateOptionsMenu();
            } catch (NoSuchMethodError ignored) {
            }
        }

        handleOnActivityResult();
    }

    /**
     * @implSpec React application's view is unmounted before the controller is destroyed.
     */
    public void handleOnDestroy(Activity activity) {
        final ReactViewController reactViewController = (ReactViewController)_controller;
        final ReactView reactView = (ReactView) reactViewController.view();
        // A controller without a view gets neither the unmount nor its onDestroy call.
        if (reactView == null) {
            return;
        }
        reactView.reactView().unmountReactApplication();
        reactViewController.onDestroy();
    }

    private void startReactApplication(final ReactViewController viewController, final ReactRootView reactRootView) {
        final AnastasiaDateReactActivity activity = (AnastasiaDateReactActivity)viewController.activity();
        // Without an activity the React application is not started, yet handleOnCreate still sets
        // the unstarted root view as the content.
        if (activity == null) {
            return;
        }

        reactRootView.startReactApplication(activity.getReactNativeHost().getReactInstanceManager(),
                viewController.getComponentName(),
                viewController.getInitialProperties());
    }
}
