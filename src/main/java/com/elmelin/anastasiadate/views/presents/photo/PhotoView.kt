/*
 * Shows one zoomable photo full-screen on a black background, with a progress bar until loading
 * ends. The constructor puts the image view into the main container, starts loading from the given
 * URL, and then adds the progress bar. The load observer hides that bar when the request ends.
 * Tapping the image toggles the action bar, and the close button passes back handling to the
 * controller. No state is saved or restored.
 */
package com.elmelin.anastasiadate.views.presents.photo

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.elmelin.anastasiadate.ImageDescriptionResolver
import com.elmelin.anastasiadate.ImageTransformationOption
import com.elmelin.anastasiadate.R
import com.elmelin.anastasiadate.utils.WidgetUtils
import com.elmelin.anastasiadate.utils.images.ImageUrlResolver
import com.elmelin.anastasiadate.widget.photo.ZoomableLazyLoadImageView
import com.welrotec.mdtlib.images.widget.LazyLoadImageView
import com.welrotec.mdtlib.utils.ViewClickHandler
import com.welrotec.mdtlib.views.BasicView
import com.welrotec.mdtlib.views.RestoreStateClosure
import com.welrotec.mdtlib.views.interfaces.StatefulView

class PhotoView(controller: PhotoViewControllerInterface, photoUrl: String) : BasicView<PhotoViewControllerInterface>(controller, R.layout.view_photo), StatefulView<RestoreStateClosure<PhotoView>> {
    private var isActionBarVisible: Boolean = false

    init {
        val context = controller.activity()

        val loadObserver = object : LazyLoadImageView.RequestObserver {
            override fun requestEnded() {
                hideProgress()
            }

            override fun requestStarted() {

            }
        }

        val fullPhotoView = FullPhotoView(context, { toggleActionbar() })
        fullPhotoView.setRequestObserver(loadObserver)
        // Index 0 places the photo below the container's existing children, so overlays added
        // earlier stay drawn on top of it.
        view().findViewById<FrameLayout>(R.id.containerMain).addView(fullPhotoView, 0)
        fullPhotoView.setPhoto(photoUrl)

        // Added after loading starts; hideProgress later finds this bar by its tag and hides it.
        showProgress()

        object : ViewClickHandler<PhotoViewControllerInterface>(controller, view(), R.id.slider_close_button) {
            override fun handleClick() {
                this@PhotoView.controller().handleBack()
            }
        }
    }

    private fun showProgress() {
        val progress = WidgetUtils.progressBar(controller().activity())
        view().findViewById<FrameLayout>(R.id.containerMain).addView(progress)
    }

    private fun hideProgress() {
        view().findViewById<FrameLayout>(R.id.containerMain)
                .findViewWithTag<ProgressBar>("progress_bar")?.let { it.visibility = View.GONE }
    }

    private fun toggleActionbar() {
        // The flag starts false, so the first tap shows the action bar and the next one hides it
        // again.
        isActionBarVisible = !isActionBarVisible
        val vis = if (isActionBarVisible) View.VISIBLE else View.GONE
        view().findViewById<FrameLayout>(R.id.action_bar).visibility = vis
    }


    @SuppressLint("ViewConstructor")
    class FullPhotoView(context: Context, onClick: () -> Unit) : ZoomableLazyLoadImageView(context, { onClick.invoke() }) {

        init {
            setBackgroundColor(Color.BLACK)
        }

        internal fun setPhoto(photoUrl: String) {
            // The resolver fixes both the transformation applied after resizing and the image
            // description to request, using the gallery option.
            val imageDescriptionResolver = getImageResolver(photoUrl)
            setPostresizeTransformDescription(imageDescriptionResolver.postResizeTransformationDescription())
            setRequestedImage(imageDescriptionResolver.defaultDescription())
        }

        private fun getImageResolver(id: String): ImageDescriptionResolver {
            // The same id serves both as the value the lambda returns and as the second argument.
            val imageUrlResolver = ImageUrlResolver({ id }, id)
            return ImageDescriptionResolver(imageUrlResolver, false, ImageTransformationOption.Gallery)
        }

        override fun updateLock(lock: Boolean) {
            //do nothing
        }
    }


    override fun dumpState(): RestoreStateClosure<PhotoView>? {
        return null
    }

    override fun recallState(closure: RestoreStateClosure<PhotoView>?) {

    }
}
