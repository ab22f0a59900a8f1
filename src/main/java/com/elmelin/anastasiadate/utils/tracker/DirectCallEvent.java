package com.elmelin.anastasiadate.utils.tracker;

/**
 * A step of a direct call (dialled, failed, ...), for tracking.
 */
public class DirectCallEvent {
}
