package com.welrotec.mdtlib.subscription;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list of listeners that run() calls in turn; a listener may unsubscribe while it runs.
 */
public class RunnableSubscription implements Runnable {
    private final CopyOnWriteArrayList<Runnable> _subscribers = new CopyOnWriteArrayList<>();

    public void subscribe(Runnable subscriber) {
        // Duplicates are ignored, so a runnable runs once per run().
        _subscribers.addIfAbsent(subscriber);
    }

    public void unSubscribe(Runnable subscriber) {
        _subscribers.remove(subscriber);
    }

    @Override
    public void run() {
        // Walks a snapshot, so changes a listener makes apply from the next run.
        for (Runnable subscriber : _subscribers) {
            subscriber.run();
        }
    }
}
