package com.elmelin.anastasiadate.billing;

/**
 * The outcome of a store step: bought or finished, nothing paid, or failed.
 */
public enum OperationResult {
    Ok, Cancelled, Failed;

    public boolean isOk() {
        return this == Ok;
    }

    /**
     * Only Ok counts; Cancelled and Failed do not.
     */
    public boolean isBillingSuccess() {
        return this == Ok;
    }
}
