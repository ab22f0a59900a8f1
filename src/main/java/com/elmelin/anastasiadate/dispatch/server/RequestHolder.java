package com.elmelin.anastasiadate.dispatch.server;

import com.welrotec.mdtlib.operation.Operation;

/**
 * A queue entry and the Operation handed to the caller: it finishes when the work it started
 * finishes, and terminating it stops that work.
 */
public class RequestHolder extends Operation {
    private final Executable _executable;
    private Operation _operation;

    public RequestHolder(Executable executable) {
        _executable = executable;
    }

    /**
     * Starts the work, unless the holder was ended while it waited.
     */
    void start() {
        final Operation operation;
        // Executing under the lock means onTerminate sees either no operation or the started one,
        // never a half-started state.
        synchronized (this) {
            if (isFinished()) {
                return;
            }
            operation = _executable.execute();
            _operation = operation;
        }
        // Subscribed outside the lock so the inner operation's callbacks never run while this
        // holder is locked.
        operation.subscribeFinish(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    protected void onTerminate() {
        final Operation operation;
        synchronized (this) {
            operation = _operation;
        }
        // Null when ended before start, so there is no work to cancel.
        if (operation != null) {
            operation.cancel();
        }
    }
}
