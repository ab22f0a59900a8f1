package com.welrotec.mdtlib.operation;

import com.welrotec.mdtlib.functional.Cancellable;
import com.welrotec.mdtlib.subscription.RunnableSubscription;

/**
 * <p>
 *     A handle to asynchronous work. It ends once: either the work completes, or the
 *     operation is terminated; the finish subscribers run then.
 * </p>
 */
public abstract class Operation implements Cancellable {
    private final RunnableSubscription _onFinish = new RunnableSubscription();
    private boolean _finished;
    private boolean _terminated;

    /**
     * Stops the work; subclasses that keep the operation somewhere take it out here too.
     */
    @Override
    public void cancel() {
        terminate();
    }

    /**
     * Does nothing once the operation has finished, so _terminated is set only when termination
     * came first.
     */
    public final void terminate() {
        synchronized (this) {
            if (_finished) {
                return;
            }
            _terminated = true;
        }
        // onTerminate runs before the finish subscribers and outside the lock.
        onTerminate();
        finish();
    }

    /**
     * Called once when the operation is terminated before it completed: stop the work here.
     */
    protected void onTerminate() {
    }

    /**
     * Marks the work as done and tells the finish subscribers, once.
     */
    protected final void finish() {
        // The flags are read and written under this object's lock; subscribers run outside it.
        synchronized (this) {
            if (_finished) {
                return;
            }
            _finished = true;
        }
        _onFinish.run();
    }

    public synchronized boolean isFinished() {
        return _finished;
    }

    public synchronized boolean isTerminated() {
        return _terminated;
    }

    /**
     * Runs the subscriber when the operation finishes, or now if it already has.
     */
    public void subscribeFinish(Runnable subscriber) {
        // Subscribing before the check means a finish that happens during this call is not missed.
        _onFinish.subscribe(subscriber);
        if (isFinished()) {
            _onFinish.unSubscribe(subscriber);
            subscriber.run();
        }
    }

    public void unSubscribeFinish(Runnable subscriber) {
        _onFinish.unSubscribe(subscriber);
    }
}
