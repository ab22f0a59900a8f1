/*
 * Controller that builds a PhotoView for its URL. On back it finishes the activity with RESULT_OK
 * and returns ContinueHandling, so handling of back may go on.
 */
package com.elmelin.anastasiadate.views.presents.photo

import android.app.Activity
import com.elmelin.anastasiadate.widget.ADBasicViewController
import com.welrotec.mdtlib.views.traits.BackHandler

class PhotoViewController(private val photoUrl: String) : ADBasicViewController<PhotoView>(), PhotoViewControllerInterface {
    override fun handleBack(): BackHandler.BackResult {
        val activity = activity()
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
        return BackHandler.BackResult.ContinueHandling
    }

    override fun spawnView(): PhotoView = PhotoView(this, photoUrl)
}
