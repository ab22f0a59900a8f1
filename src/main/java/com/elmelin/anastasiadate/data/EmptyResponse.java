package com.elmelin.anastasiadate.data;

/**
 * A body that is not read: only the status of the answer counts.
 */
public class EmptyResponse {
}
