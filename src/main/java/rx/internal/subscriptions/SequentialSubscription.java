package rx.internal.subscriptions;

import java.util.concurrent.atomic.AtomicReference;

import rx.Subscription;
import rx.subscriptions.Subscriptions;

/**
 * Holds one Subscription at a time; replacing it unsubscribes the old one, and after unsubscribe
 * every new one is unsubscribed at once.
 */
public final class SequentialSubscription extends AtomicReference<Subscription>
implements Subscription {
    private static final long serialVersionUID = 995205034283130269L;
    
    /**
     * Constructs an empty SequentialSubscription.
     */
    public SequentialSubscription() {
        
    }

    /**
     * @return A Subscription instance that represents the current state 
     * (the contained subscription's subscription state). 
     */
    public Subscription current() {
        Subscription s = super.get();
        // The internal marker is never exposed; callers get a standard unsubscribed Subscription.
        if (s == Unsubscribed.INSTANCE) {
            return Subscriptions.unsubscribed();
        }
        return s;
    }
    
    /**
     * Replaces the current Subscription with the given Subscription unless
     * this SequentialSubscription has been unsubscribed.
     *
     * If the contained subscription gets replaced, the previous one is automatically unsubscribed.
     *
     * @param next the next Subscription, can be null
     * @return true if the operation succeeded, false if this SequentialSubscription has been
     * unsubscribed
     */
    public boolean update(Subscription next) {
        for (;;) {
            Subscription previous = super.get();
            if (previous == Unsubscribed.INSTANCE) {
                // Once terminated, an incoming subscription is unsubscribed right away so it
                // cannot leak.
                if (next != null) {
                    next.unsubscribe();
                }
                return false;
            }
            // A failed CAS means another thread changed the slot; the loop retries with the new
            // value.
            if (compareAndSet(previous, next)) {
                if (previous != null) {
                    previous.unsubscribe();
                }
                return true;
            }
        }
    }
    
    @Override
    public void unsubscribe() {
        // The plain read lets repeated calls skip the atomic write.
        if (get() != Unsubscribed.INSTANCE) {
            Subscription previous = getAndSet(Unsubscribed.INSTANCE);
            // getAndSet ensures the previous subscription is unsubscribed by only one caller.
            if (previous != null && previous != Unsubscribed.INSTANCE) {
                previous.unsubscribe();
            }
        }
    }
    
    @Override
    public boolean isUnsubscribed() {
        return get() == Unsubscribed.INSTANCE;
    }
}
