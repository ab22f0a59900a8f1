/*
 * Two-valued outcome of an operation: it succeeded or it failed.
 */
package com.elmelin.anastasiadate.data;

public enum OperationResult {
    Success, Fail
}
