/*
 * Base controller for a screen that shows a React component, holding its view, activity and active
 * flag. The activity must be set before onActivate. Operations registered through
 * terminateOnDeactivate while the controller is active are all terminated in onDeactivate.
 * Subclasses name the component and may supply initial properties.
 */
package com.elmelin.anastasiadate.react

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.annotation.CallSuper
import com.elmelin.anastasiadate.react.ui.ReactView
import com.welrotec.mdtlib.operation.Operation
import com.welrotec.mdtlib.operation.PendingOperationsSet
import com.welrotec.mdtlib.views.interfaces.ActivityHolder
import com.welrotec.mdtlib.views.interfaces.AppView
import com.welrotec.mdtlib.views.interfaces.ViewController
import com.welrotec.mdtlib.views.traits.ActivityResultHandler

abstract class ReactViewController : ViewController,
    ActivityHolder, ActivityResultHandler {

    /**
     * These fields are transient, so Java serialization skips them and they come back null or
     * false.
     */
    @Transient
    private var view: ReactView? = null

    @Transient
    private var isActive = false

    @Transient
    private var activity: Activity? = null

    @Transient
    private var operationsInProgress: PendingOperationsSet? = null

    /**
     * Creates the set lazily, so it is rebuilt even after the transient field was lost.
     */
    private fun getOperationsInProgress(): PendingOperationsSet? {
        if (null == operationsInProgress) {
            operationsInProgress = PendingOperationsSet()
        }
        return operationsInProgress
    }

    fun onCreate() {
        view = ReactView(this)
    }

    override fun onActivate() {
        // Activating twice, or without an activity, throws IllegalStateException.
        check(!isActive) { "Activity was already set - activating already active controller." }
        checkNotNull(activity) { "Activity not set - can not perform activate" }
        isActive = true
    }

    override fun onDeactivate() {
        isActive = false
        val operations: PendingOperationsSet? = getOperationsInProgress()

        operations?.run {
            terminateAll()
            if (!isEmpty) {
                // Termination must leave the set empty; an operation that starts another while
                // being terminated makes deactivation throw.
                throw RuntimeException("Operations in progress is not empty after cleanup " +
                        "this is likely because termination handler of some operation started new operation")
            }
        }
    }

    fun onDestroy() {
        view = null
    }

    override fun isActive(): Boolean {
        return isActive
    }

    override fun view(): AppView? {
        return view
    }

    override fun setActivity(activity: Activity?) {
        this.activity = activity
    }

    override fun activity(): Activity? {
        return activity
    }

    abstract val componentName: String

    open val initialProperties: Bundle?
        get() = null

    protected fun terminateOnDeactivate(operation: Operation): Operation {
        // Allowed only while active; returns what the set registered, or the input operation if
        // that is null.
        check(isActive) { "Don't start operation on inactive controller" }
        val operations: PendingOperationsSet? = getOperationsInProgress()
        return operations?.registerForTermination(operation) ?: operation
    }

    /**
     * Subclasses overriding this must call super.
     */
    @CallSuper
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
