package com.welrotec.mdtlib.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welrotec.mdtlib.functional.Factory;
import com.welrotec.mdtlib.views.interfaces.AppView;
import com.welrotec.mdtlib.views.interfaces.ViewController;
import com.welrotec.mdtlib.views.traits.ActivityResultHandler;
import com.welrotec.mdtlib.views.traits.BackHandler;
import com.welrotec.mdtlib.views.traits.MenuProvider;

/**
 * <p>
 *     Hosts one view controller in an activity, which hands its callbacks on to this object.
 *     The controller comes from the saved state, else from the Intent, else from the factory.
 *     Started, it is activated and its view becomes the content view; an activity result that
 *     came meanwhile is handed to it after activation.
 * </p>
 */
public class ViewControllerLifecycle {
    private static final String CONTROLLER = "view_controller";

    protected final Activity _activity;
    protected ViewController _controller;
    private boolean _hasResult;
    private int _requestCode;
    private int _resultCode;
    private Intent _resultData;

    public ViewControllerLifecycle(Activity activity, Factory<? extends ViewController> defaultController,
                                   Intent intent, Bundle savedState) {
        _activity = activity;
        // Saved state wins over the Intent, so a recreated activity keeps the controller it had
        // rather than a fresh copy of the one it was started with.
        if (savedState != null) {
            _controller = (ViewController) savedState.getSerializable(CONTROLLER);
        }
        if (_controller == null && intent != null) {
            _controller = (ViewController) intent.getSerializableExtra(CONTROLLER);
        }
        if (_controller == null && defaultController != null) {
            _controller = defaultController.create();
        }
        if (_controller != null) {
            // Every controller found is bound to this activity, which also drops any view made for
            // another activity.
            _controller.setActivity(activity);
        }
    }

    public static void putController(Intent intent, ViewController controller) {
        intent.putExtra(CONTROLLER, controller);
    }

    /**
     * The view is made on activation, so the content view is set in {@link #handleOnStart}.
     */
    public void handleOnCreate(Activity activity) {
    }

    public void handleOnStart(Activity activity) {
        // A null or already active controller is left alone, so repeated starts do nothing.
        if (_controller == null || _controller.isActive()) {
            return;
        }
        _controller.onActivate();
        // onActivate may leave the controller inactive; then nothing is attached or delivered.
        if (!_controller.isActive()) {
            return;
        }
        final AppView view = _controller.view();
        // A view that already has a parent, e.g. from an earlier start, is not set again.
        if (view != null && view.view().getParent() == null) {
            activity.setContentView(view.view());
        }
        if (_controller instanceof MenuProvider) {
            _activity.invalidateOptionsMenu();
        }
        // Pending results are delivered only once activation and the view are in place.
        handleOnActivityResult();
    }

    public void handleOnStop(Activity activity) {
        if (_controller != null && _controller.isActive()) {
            _controller.onDeactivate();
        }
    }

    public void handleOnDestroy(Activity activity) {
    }

    public void handleOnSaveInstanceState(Bundle outState) {
        // A null controller is saved as null.
        outState.putSerializable(CONTROLLER, _controller);
    }

    /**
     * Keeps the result until the controller is active.
     */
    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the latest result is kept: a second one before activation replaces the first.
        _hasResult = true;
        _requestCode = requestCode;
        _resultCode = resultCode;
        _resultData = data;
    }

    protected void handleOnActivityResult() {
        if (!_hasResult) {
            return;
        }
        _hasResult = false;
        if (_controller instanceof ActivityResultHandler) {
            ((ActivityResultHandler) _controller).onActivityResult(_requestCode, _resultCode, _resultData);
        }
    }

    /**
     * Handed on even while the controller is inactive.
     */
    public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (_controller != null) {
            _controller.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * @return true when the controller consumed the press
     */
    public boolean handleBack() {
        // Also false when there is no controller or it is not a BackHandler.
        return _controller instanceof BackHandler
                && ((BackHandler) _controller).handleBack() == BackHandler.BackResult.FullyHandled;
    }
}
