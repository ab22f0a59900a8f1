package com.elmelin.anastasiadate.data.tracking.annals;

/**
 * A purchase as the tracking service records it.
 */
public class PurchaseAnnalsRepresentation {
}
