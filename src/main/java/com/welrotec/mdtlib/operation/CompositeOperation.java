package com.welrotec.mdtlib.operation;

/**
 * <p>
 *     A chain of slave operations behind one handle. Setting a slave ends the previous one;
 *     terminating the composite terminates the running slave. The composite finishes when its
 *     slave finishes and no new slave was set meanwhile.
 * </p>
 */
public class CompositeOperation extends Operation {
    private Operation _slave;

    public void setSlave(final Operation slave) {
        final Operation previous;
        // The swap is locked, but cancelling happens outside the lock because cancel runs finish
        // subscribers.
        synchronized (this) {
            previous = _slave;
            _slave = slave;
        }
        // Setting the same slave again keeps it running. A cancelled previous slave finishes, but
        // its subscriber sees it was replaced and does not finish the composite.
        if (previous != null && previous != slave) {
            previous.cancel();
        }
        // A finished composite takes no new work: the slave is cancelled at once.
        if (isFinished()) {
            if (slave != null) {
                slave.cancel();
            }
            return;
        }
        // Setting null finishes the composite.
        if (slave == null) {
            finish();
            return;
        }
        slave.subscribeFinish(new Runnable() {
            @Override
            public void run() {
                synchronized (CompositeOperation.this) {
                    if (_slave != slave) {
                        return;
                    }
                }
                finish();
            }
        });
    }

    @Override
    protected void onTerminate() {
        final Operation slave;
        synchronized (this) {
            slave = _slave;
        }
        if (slave != null) {
            slave.cancel();
        }
    }
}
