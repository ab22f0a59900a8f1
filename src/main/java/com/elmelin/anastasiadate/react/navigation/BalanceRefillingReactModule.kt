/*
 * Lets JavaScript open the purchase screen with a refill message and learn through a promise
 * whether a presents payment succeeded. refillBalance builds the message from string resources,
 * navigates, and then subscribes to the shared payment observable. The first value, completion or
 * error settles the promise and ends the subscription. Only one pending subscription and promise
 * are kept, and a new call replaces them.
 */
package com.elmelin.anastasiadate.react.navigation

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.elmelin.anastasiadate.R
import com.elmelin.anastasiadate.dispatch.SharedDomains
import com.elmelin.anastasiadate.utils.NavigationUtils
import com.elmelin.anastasiadate.views.presents.PresentsPaymentObservable
import rx.Observer
import rx.Subscription

class BalanceRefillingReactModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    /**
     * Resolved from the shared domain on first use, not when the module is constructed.
     */
    private val paymentObservable : PresentsPaymentObservable by lazy {
        SharedDomains.getDomain(reactContext).getService(PresentsPaymentObservable::class.java)
    }
    /**
     * A subscription that is not yet unsubscribed marks paymentPromise as still unsettled.
     */
    var paymentSubscription : Subscription? = null
    private var paymentPromise : Promise? = null

    override fun getName(): String {
        return "BalanceRefilling"
    }

    @ReactMethod
    fun refillBalance(message: String?, amount: Int?, promise: Promise) {

        // The current activity may be null. In that case both resource lookups yield empty
        // strings, and navigation receives a null activity.
        val activity = reactApplicationContext.currentActivity
        var messageStr = activity?.getString(R.string.presents_refill_message) ?: ""

        // With amount 50 the message becomes the base text, a space, and the formatted amount
        // resource for 50. A null amount just appends a period.
        messageStr += if (amount == null) {
            "."
        } else {
            " ${activity?.getString(R.string.presents_refill_specified_amount, amount) ?: ""}"
        }

        NavigationUtils.goToPurchaseScreen(activity, messageStr)

        // A repeated call drops the earlier subscription and resolves its pending promise with false.
        if (paymentSubscription?.isUnsubscribed == false) paymentPromise?.resolve(false)
        paymentSubscription?.unsubscribe()
        paymentPromise = promise
        paymentSubscription = paymentObservable.subscribe(object: Observer<PresentsPaymentObservable.Result> {
            override fun onCompleted() {
                // Completion without a value counts as a failed payment.
                promise.resolve(false)
                paymentSubscription?.unsubscribe()
            }

            override fun onError(e: Throwable?) {
                promise.resolve(false)
                paymentSubscription?.unsubscribe()
            }

            override fun onNext(result: PresentsPaymentObservable.Result?) {
                // Only the SUCCESS result resolves true. Any other result, or null, resolves
                // false.
                promise.resolve(result === PresentsPaymentObservable.Result.SUCCESS)
                paymentSubscription?.unsubscribe()
            }

        })
    }


}
