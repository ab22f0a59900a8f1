package com.elmelin.anastasiadate.functional;

import com.welrotec.mdtlib.operation.Operation;

import java.io.Serializable;

/**
 * Work a screen may start again, e.g. after the user chose to retry a failed request. It is kept
 * with the controller, so it is Serializable.
 */
public interface RetryableOperation extends Serializable {
    /**
     * May be called again on retry. Fields of implementations must also be Serializable.
     */
    Operation perform();
}
