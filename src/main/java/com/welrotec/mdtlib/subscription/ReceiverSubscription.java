/*
 * Passes each value to the subscribed receivers in the order they subscribed; a receiver is added
 * only once.
 */
package com.welrotec.mdtlib.subscription;

import com.welrotec.mdtlib.functional.Receiver;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each received value on to every subscribed receiver.
 */
public class ReceiverSubscription<T> implements Receiver<T> {
    private final CopyOnWriteArrayList<Receiver<T>> _subscribers = new CopyOnWriteArrayList<>();

    public void subscribe(Receiver<T> subscriber) {
        _subscribers.addIfAbsent(subscriber);
    }

    public void unSubscribe(Receiver<T> subscriber) {
        _subscribers.remove(subscriber);
    }

    @Override
    public void receive(T value) {
        // The copy-on-write list iterates a snapshot, so receivers may subscribe or unsubscribe
        // during delivery without changing this pass.
        for (Receiver<T> subscriber : _subscribers) {
            subscriber.receive(value);
        }
    }
}
