package com.elmelin.anastasiadate.data;

/**
 * How a composite load or purchase step ended.
 */
public enum OperationResult {
    Success,
    Fail
}
