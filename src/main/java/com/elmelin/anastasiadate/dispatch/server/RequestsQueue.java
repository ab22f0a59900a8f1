/*
 * Runs request holders in arrival order, with at most maxParallel started at once. add and remove
 * change the two collections under the queue's lock, then call startNext, which moves waiting
 * holders to running until the limit is reached. clear empties both collections and terminates the
 * holders outside the lock.
 */
package com.elmelin.anastasiadate.dispatch.server;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * First in, first out, with at most maxParallel holders running at once.
 */
public class RequestsQueue {
    private final String _name;
    private final int _maxParallel;
    private final LinkedList<RequestHolder> _waiting = new LinkedList<>();
    private final Set<RequestHolder> _running = new HashSet<>();

    public RequestsQueue(String name, int maxParallel) {
        _name = name;
        _maxParallel = maxParallel;
    }

    public void add(RequestHolder holder) {
        synchronized (this) {
            _waiting.add(holder);
        }
        startNext();
    }

    public void remove(RequestHolder holder) {
        synchronized (this) {
            _waiting.remove(holder);
            _running.remove(holder);
        }
        startNext();
    }

    /**
     * Ends every waiting and running holder; none of their receivers is called afterwards.
     */
    public void clear() {
        final List<RequestHolder> holders;
        synchronized (this) {
            holders = new ArrayList<>(_waiting);
            holders.addAll(_running);
            _waiting.clear();
            _running.clear();
        }
        Log.d(_name, "Dropped " + holders.size() + " requests");
        for (RequestHolder holder : holders) {
            holder.terminate();
        }
    }

    private void startNext() {
        while (true) {
            final RequestHolder holder;
            synchronized (this) {
                // With a maxParallel of zero or less this check always returns, so no holder is
                // ever started.
                if (_running.size() >= _maxParallel || _waiting.isEmpty()) {
                    return;
                }
                holder = _waiting.removeFirst();
                // Holders ended while they waited are dropped here without taking a running slot.
                if (holder.isFinished()) {
                    continue;
                }
                _running.add(holder);
            }
            // This callback frees the slot and starts the next holder; it is registered before
            // start, so it is in place before the work can finish.
            holder.subscribeFinish(new Runnable() {
                @Override
                public void run() {
                    synchronized (RequestsQueue.this) {
                        _running.remove(holder);
                    }
                    startNext();
                }
            });
            holder.start();
        }
    }
}
