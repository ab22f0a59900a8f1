package com.elmelin.anastasiadate.data.tracking.annals;

/**
 * A displayed push notification, for tracking.
 */
public class PushReceivedEventData {
}
