/*
 * A base controller that owns one view per host activity and the work tied to its active period.
 * onActivate spawns the view if setActivity has dropped it, and restores any dumped state into a
 * StatefulView. onDeactivate dumps that state, runs the collected unsubscribe actions and cancels
 * the registered operations. Subclasses register work through the protected helpers so that
 * deactivation can undo it. The activity, view and work lists are transient, so after
 * deserialisation only _viewState remains, and the next activation rebuilds the rest.
 */
package com.welrotec.mdtlib.views;

import android.app.Activity;
import android.content.Intent;

import com.welrotec.mdtlib.functional.Maybe;
import com.welrotec.mdtlib.operation.Operation;
import com.welrotec.mdtlib.operation.PendingOperationsSet;
import com.welrotec.mdtlib.subscription.RunnableSubscription;
import com.welrotec.mdtlib.views.interfaces.AppView;
import com.welrotec.mdtlib.views.interfaces.StatefulView;
import com.welrotec.mdtlib.views.interfaces.ViewController;
import com.welrotec.mdtlib.views.traits.ActivityResultHandler;
import com.welrotec.mdtlib.views.traits.BackHandler;

import java.util.ArrayList;

/**
 * <p>
 *     A controller with one view of type V. The view is spawned on activation when the controller
 *     has none for its current activity; a {@link StatefulView}'s state is dumped on each
 *     deactivation, kept with the controller and recalled on the next spawned view.
 *     Work registered while active ends on deactivation.
 * </p>
 */
public abstract class BasicViewController<V extends AppView> implements ViewController, ActivityResultHandler, BackHandler {
    private transient Activity _activity;
    private transient V _view;
    /**
     * Transient, so a deserialised controller starts inactive and can be activated.
     */
    private transient boolean _active;
    private transient PendingOperationsSet _operations;
    private transient ArrayList<Runnable> _unSubscribes;
    private Object _viewState;

    protected abstract V spawnView();

    @Override
    public V view() {
        return _view;
    }

    @Override
    public Activity activity() {
        return _activity;
    }

    @Override
    public void setActivity(Activity activity) {
        // A view belongs to the activity it was made with.
        if (activity != _activity) {
            _view = null;
        }
        _activity = activity;
    }

    @Override
    public boolean isActive() {
        return _active;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivate() {
        if (_active) {
            throw new IllegalStateException("Activating already active controller");
        }
        if (_activity == null) {
            throw new IllegalStateException("Activity not set - can not perform activate");
        }
        // Set before spawnView, so spawning and recallState run with isActive() true and may
        // register operations through terminateOnDeactivate.
        _active = true;
        if (_view == null) {
            _view = spawnView();
            // State is recalled only into a freshly spawned view; a view kept across deactivation
            // still holds its own state.
            if (_viewState != null && _view instanceof StatefulView) {
                ((StatefulView<Object>) _view).recallState(_viewState);
            }
        }
    }

    @Override
    public void onDeactivate() {
        _active = false;
        if (_view instanceof StatefulView) {
            _viewState = ((StatefulView<?>) _view).dumpState();
        }
        if (_unSubscribes != null) {
            for (Runnable unSubscribe : _unSubscribes) {
                unSubscribe.run();
            }
            // Cleared so the next active period starts with no unsubscribe actions, since the ones
            // above have already run.
            _unSubscribes.clear();
        }
        if (_operations != null) {
            // terminateAll empties the set before cancelling, so an operation cancelled here is
            // not cancelled again on a later deactivation.
            _operations.terminateAll();
        }
    }

    /**
     * Only while active: the operation is terminated on the next deactivation.
     */
    protected <T extends Operation> T terminateOnDeactivate(T operation) {
        if (!_active) {
            throw new IllegalStateException("Don't start operation on inactive controller");
        }
        if (_operations == null) {
            _operations = new PendingOperationsSet();
        }
        return _operations.registerForTermination(operation);
    }

    protected Maybe<Operation> terminateOnDeactivate(Maybe<? extends Operation> operation) {
        // Registers the contained operation only when isValue() holds. An empty Maybe returns
        // nothing() and skips the inactive check, so it never throws.
        return operation.isValue() ? Maybe.<Operation>value(terminateOnDeactivate(operation.value())) : Maybe.<Operation>nothing();
    }

    /**
     * Subscribes the listener until the next deactivation.
     */
    protected void keepSubscribedWhileActive(final RunnableSubscription subscription, final Runnable listener) {
        // Unlike terminateOnDeactivate, this has no active check: a listener added while inactive
        // stays subscribed until the next deactivation.
        if (_unSubscribes == null) {
            _unSubscribes = new ArrayList<>();
        }
        subscription.subscribe(listener);
        _unSubscribes.add(new Runnable() {
            @Override
            public void run() {
                subscription.unSubscribe(listener);
            }
        });
    }

    @Override
    public BackResult handleBack() {
        // By default the press is not consumed, so the host activity handles it.
        return BackResult.ContinueHandling;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards to the hook that subclasses override; the default hook does nothing.
        onReceivedActivityResult(requestCode, resultCode, data);
    }

    protected void onReceivedActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
