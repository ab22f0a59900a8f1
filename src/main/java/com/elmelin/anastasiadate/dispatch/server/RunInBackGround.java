package com.elmelin.anastasiadate.dispatch.server;

import com.welrotec.mdtlib.functional.Factory;
import com.welrotec.mdtlib.operation.Operation;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Starts the created operation at once, apart from any screen, and keeps it until it finishes.
 * It takes no queue slot itself, so the requests the operation queues cannot wait on it.
 */
public class RunInBackGround {
    /**
     * Shared by all instances. It holds each operation from its start to its finish so the
     * operation stays reachable without the caller keeping it.
     */
    private static final Set<Operation> _running = Collections.synchronizedSet(new HashSet<Operation>());

    public RunInBackGround(Factory<Operation> factory) {
        final Operation operation = factory.create();
        // Added before the finish subscription, so the removal in the callback can never run
        // before the add.
        _running.add(operation);
        operation.subscribeFinish(new Runnable() {
            @Override
            public void run() {
                _running.remove(operation);
            }
        });
    }
}
