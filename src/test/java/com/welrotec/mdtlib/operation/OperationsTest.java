/*
 * Unit tests for the operation helpers. CompositeOperation keeps one running slave at a time,
 * PendingOperationsSet terminates what it tracks, and Maybe and RunnableSubscription get small
 * checks. Work is a minimal Operation whose done() lets a test finish it from outside.
 */
package com.welrotec.mdtlib.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welrotec.mdtlib.functional.Maybe;
import com.welrotec.mdtlib.subscription.RunnableSubscription;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class OperationsTest {
    /**
     * finish() is reached here only through a subclass, so this wrapper exposes it to the tests.
     */
    private static class Work extends Operation {
        void done() {
            finish();
        }
    }

    @Test
    public void compositeEndsItsRunningSlaveAndReportsCompletionOnce() {
        CompositeOperation composite = new CompositeOperation();
        AtomicInteger finished = new AtomicInteger();
        composite.subscribeFinish(finished::incrementAndGet);

        Work first = new Work();
        Work second = new Work();
        // Setting a second slave terminates the first; the composite keeps running until the
        // current slave ends.
        composite.setSlave(first);
        composite.setSlave(second);
        assertTrue(first.isTerminated());
        assertFalse(composite.isFinished());

        // Finishing the slave twice notifies the composite's finish subscriber once, and a
        // finished composite does not count as terminated.
        second.done();
        second.done();
        assertEquals(1, finished.get());
        assertFalse(composite.isTerminated());

        CompositeOperation ended = new CompositeOperation();
        Work running = new Work();
        ended.setSlave(running);
        // Cancelling terminates the running slave and leaves the composite finished.
        ended.cancel();
        assertTrue(running.isTerminated());
        assertTrue(ended.isFinished());
    }

    @Test
    public void terminateAllEndsEveryRegisteredOperationAndEmptiesTheSet() {
        PendingOperationsSet set = new PendingOperationsSet();
        // registerForTermination hands back the operation it was given, typed as Work, so
        // registering and keeping it takes one line.
        Work a = set.registerForTermination(new Work());
        Work b = set.registerForTermination(new Work());
        Work completed = set.registerForTermination(new Work());
        // Finished before terminateAll, so it is not terminated afterwards; the set ends empty
        // either way.
        completed.done();

        set.terminateAll();

        assertTrue(a.isTerminated());
        assertTrue(b.isTerminated());
        assertFalse(completed.isTerminated());
        assertTrue(set.isEmpty());
    }

    @Test
    public void maybeHoldsAValueOrNothing() {
        assertTrue(Maybe.value(3).isValue());
        assertEquals(Integer.valueOf(3), Maybe.value(3).value());
        assertFalse(Maybe.nothing().isValue());
    }

    /**
     * Asking nothing for a value throws IllegalStateException.
     */
    @Test(expected = IllegalStateException.class)
    public void nothingHasNoValue() {
        Maybe.nothing().value();
    }

    @Test
    public void subscriptionStopsDeliveringAfterUnsubscribe() {
        RunnableSubscription subscription = new RunnableSubscription();
        AtomicInteger runs = new AtomicInteger();
        Runnable subscriber = runs::incrementAndGet;
        subscription.subscribe(subscriber);
        subscription.run();
        // After unSubscribe the second run reaches no one, so the count stays 1.
        subscription.unSubscribe(subscriber);
        subscription.run();
        assertEquals(1, runs.get());
    }
}
