package com.elmelin.anastasiadate.data.tracking.annals;

/**
 * Push notifications turned off, for tracking.
 */
public class PushDisabledEventData {
}
