package com.elmelin.anastasiadate.data.tracking.annals;

/**
 * An opened deep link as the tracking service records it.
 */
public class DeepLinkJson {
}
