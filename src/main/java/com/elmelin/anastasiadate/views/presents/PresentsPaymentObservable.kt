/*
 * Turns payment callbacks into posted results, so subscribers to this observable get SUCCESS or
 * FAILURE for each reported payment outcome.
 */
package com.elmelin.anastasiadate.views.presents

import com.elmelin.anastasiadate.utils.AFObservable

class PresentsPaymentObservable() : AFObservable<PresentsPaymentObservable.Result>(), PresentsPaymentObserver {
    enum class Result {
        SUCCESS,
        FAILURE
    }

    override fun paymentSuccess() {
        post(Result.SUCCESS)
    }

    override fun paymentError() {
        post(Result.FAILURE)
    }
}
