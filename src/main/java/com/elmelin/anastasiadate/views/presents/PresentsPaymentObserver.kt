/*
 * Callback contract for reporting whether a presents payment succeeded or failed.
 */
package com.elmelin.anastasiadate.views.presents

interface PresentsPaymentObserver {
    fun paymentSuccess()

    fun paymentError()
}
