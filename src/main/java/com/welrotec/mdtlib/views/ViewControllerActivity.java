/*
 * Hosts a view controller that travels in the starting Intent, forwarding each activity callback
 * to a ViewControllerLifecycle created in onCreate. The static start methods put the controller
 * into the Intent, and createLifecycle lets subclasses choose how the controller is found.
 * Activation follows onResume and deactivation comes before super.onPause, so the controller is
 * active only while the activity is resumed. A back press reaches the platform only when the
 * lifecycle reports it unconsumed.
 */
package com.welrotec.mdtlib.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.welrotec.mdtlib.subscription.RunnableSubscription;
import com.welrotec.mdtlib.views.interfaces.ViewController;
import com.welrotec.mdtlib.views.traits.MenuProvider;

/**
 * <p>
 *     An activity hosting one view controller through a {@link ViewControllerLifecycle}: the
 *     controller is active from onResume to onPause, and gets back presses, activity results and
 *     permission results. It is saved with the activity's state.
 * </p>
 */
public class ViewControllerActivity extends Activity {
    /**
     * Listeners run after each activation, and RunnableSubscription lets a listener unsubscribe
     * while it runs.
     */
    private final RunnableSubscription _onResume = new RunnableSubscription();
    private ViewControllerLifecycle _lifecycle;

    public static void startWithController(Class<? extends Activity> activityClass, ViewController controller, Activity from) {
        from.startActivity(intent(activityClass, controller, from));
    }

    public static void startWithController(Class<? extends Activity> activityClass, ViewController controller,
                                           Activity from, int requestCode) {
        // The result comes back to from's onActivityResult under requestCode.
        from.startActivityForResult(intent(activityClass, controller, from), requestCode);
    }

    public static void startWithControllerForResult(Class<? extends Activity> activityClass, ViewController controller,
                                                    int requestCode, Activity from) {
        // Same as the four-argument startWithController, with requestCode and from in the other
        // order.
        startWithController(activityClass, controller, from, requestCode);
    }

    private static Intent intent(Class<? extends Activity> activityClass, ViewController controller, Activity from) {
        final Intent intent = new Intent(from, activityClass);
        // putController stores the controller under the lifecycle's key, which the new activity's
        // lifecycle reads when it has no saved state.
        ViewControllerLifecycle.putController(intent, controller);
        return intent;
    }

    /**
     * Fires on every onResume, after the controller is activated.
     */
    public RunnableSubscription onResumeSubscription() {
        return _onResume;
    }

    /**
     * Subclasses give a default controller or another lifecycle here.
     */
    protected ViewControllerLifecycle createLifecycle(Bundle savedInstanceState) {
        // Passes no default controller. An activity started without one in its Intent or saved
        // state therefore has none, and most lifecycle calls then do nothing.
        return new ViewControllerLifecycle(this, null, getIntent(), savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later callback dereferences _lifecycle, so it must be created here first;
        // handleOnCreate sets no content view.
        _lifecycle = createLifecycle(savedInstanceState);
        _lifecycle.handleOnCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        _lifecycle.handleOnStart(this);
        // Runs after handleOnStart, so subscribers see the controller active, its view set as
        // content and any stored result delivered.
        _onResume.run();
    }

    @Override
    protected void onPause() {
        // Deactivates before super.onPause, so the controller's operations are cancelled and its
        // view state is dumped first.
        _lifecycle.handleOnStop(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        _lifecycle.handleOnDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The controller is serialised into the bundle along with its dumped view state, and the
        // next onCreate restores it from there.
        _lifecycle.handleOnSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The lifecycle only stores the result here. The platform delivers it before onResume, and
        // the controller receives it in handleOnStart after activation.
        _lifecycle.handleOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        _lifecycle.handleOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // handleBack is true only when the controller answers FullyHandled; otherwise the
        // platform's default back handling runs.
        if (!_lifecycle.handleBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reads the lifecycle's protected field, which is allowed within the same package. A
        // controller that is not a MenuProvider gets the default menu.
        if (_lifecycle._controller instanceof MenuProvider) {
            return ((MenuProvider) _lifecycle._controller).onCreateOptionsMenu(menu);
        }
        return super.onCreateOptionsMenu(menu);
    }
}
