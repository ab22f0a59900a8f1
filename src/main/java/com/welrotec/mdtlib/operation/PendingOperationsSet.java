package com.welrotec.mdtlib.operation;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * <p>
 *     The operations to end together, e.g. when a controller is deactivated. An operation
 *     leaves the set when it finishes.
 * </p>
 */
public class PendingOperationsSet {
    /**
     * Linked, so terminateAll cancels operations in registration order.
     */
    private final Set<Operation> _operations = new LinkedHashSet<>();

    public <T extends Operation> T registerForTermination(final T operation) {
        synchronized (_operations) {
            _operations.add(operation);
        }
        // Finishing for any reason takes the operation out, so the set holds only running work.
        operation.subscribeFinish(new Runnable() {
            @Override
            public void run() {
                synchronized (_operations) {
                    _operations.remove(operation);
                }
            }
        });
        return operation;
    }

    /**
     * Ends every operation registered now; ones that their termination handlers register stay.
     */
    public void terminateAll() {
        final ArrayList<Operation> operations;
        synchronized (_operations) {
            operations = new ArrayList<>(_operations);
            // Emptied before cancelling. The finish callbacks then find nothing to remove, and
            // operations registered during a cancel stay for the next call.
            _operations.removeAll(operations);
        }
        for (Operation operation : operations) {
            operation.cancel();
        }
    }

    public boolean isEmpty() {
        synchronized (_operations) {
            return _operations.isEmpty();
        }
    }
}
