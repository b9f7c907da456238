/*
 * Shows one image from a URL in a dialog fragment. Glide loads the image into a PhotoView while a
 * progress view is visible. onCreateView stores the photo view, swipe layout and progress view in
 * fields. The tap, scale, swipe and Glide callbacks read those fields later. The dialog closes on
 * a tap on or outside the photo, on a finished vertical swipe, or when loading fails. Create it
 * with newInstance so the URL is in the arguments; without arguments the dialog dismisses itself
 * at once.
 */
package app.dialog2

import android.app.Dialog
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.dialog.approxEquals
import app.dialog.hide
import app.dialog.show
import app.gesture.OnOutsidePhotoTapListener
import app.gesture.OnPhotoTapListener
import app.gesture.OnScaleChangeListener
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.target.Target
import app.layout.Orientation
import app.dialog.getScreenWidth
import app.dialog.getScreenHeight
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.GlideException
import com.crashlytics.CrashlyticsManager
import com.foodsoul.presentation.base.view.photoview.PhotoView
import com.foodsoul.presentation.base.view.swipeLayout.SwipeBackLayout
import com.github.mmin18.widget.RealtimeBlurView
import kz.FoodSoul.AtyrauHutorok.R

class ImageFullScreenDialog : DialogFragment(), RequestListener<Drawable> {

    companion object {
        /**
         * The simple class name, usable as the tag passed to show.
         */
        val TAG: String = ImageFullScreenDialog::class.java.simpleName

        private const val URL_IMAGE: String = "url_image"

        /**
         * Puts the URL in the arguments bundle so the fragment can read it again after it is
         * recreated. fullScreen only chooses between two styles, and both have no title.
         */
        fun newInstance(urlImage: String, fullScreen: Boolean): ImageFullScreenDialog {
            val dialog = ImageFullScreenDialog()
            val bundle = Bundle()
            bundle.putString(URL_IMAGE, urlImage)
            dialog.arguments = bundle
            if (fullScreen) {
                dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialogStyle)
            } else {
                dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ScreenDialogStyle)
            }
            return dialog
        }
    }

    private var photoView: PhotoView? = null
    private var swipeLayout: SwipeBackLayout? = null
    private var progressView: View? = null

    /**
     * Stretches the dialog window to fill the parent in width and height, whichever style was
     * chosen.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        return dialog
    }

    /**
     * Sets the photo's minimum size to the screen size from the context helpers. It runs again on
     * configuration changes, so after rotation the minimums follow the new width and height.
     */
    private fun updateImageSize() {
        photoView?.minimumWidth = requireContext().getScreenWidth()
        photoView?.minimumHeight = requireContext().getScreenHeight()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_image_fullscreen, container, false)
        val context = context
        val args = arguments
        // With no context or no arguments, nothing can load. The dialog closes itself and returns
        // no view.
        if (context == null || args == null) {
            dismissAllowingStateLoss()
            return null
        }
        val urlImage = args.getString(URL_IMAGE)

        photoView = rootView.findViewById(R.id.fragment_image_view)
        progressView = rootView.findViewById(R.id.fragment_image_progress)
        // The progress view stays visible until one of the two Glide callbacks hides it.
        progressView?.show()
        updateImageSize()

        photoView?.setOnPhotoTapListener(object : OnPhotoTapListener {
            override fun onPhotoTap(view: ImageView, x: Float, y: Float) {
                dismissAllowingStateLoss()
            }
        })
        photoView?.setOnOutsidePhotoTapListener(object : OnOutsidePhotoTapListener {
            override fun onOutsidePhotoTap(imageView: ImageView) {
                dismissAllowingStateLoss()
            }
        })
        photoView?.setOnScaleChangeListener(object : OnScaleChangeListener {
            override fun onScale(scale: Float, focusX: Float, focusY: Float, transformX: Float) {
                // Pull-to-back is enabled only while the scale is approximately 1, so a zoomed
                // image cannot be swiped away. swipeLayout is assigned further down; any scale
                // event before that skips this check.
                if (swipeLayout != null) {
                    swipeLayout!!.setEnablePullToBack(scale.approxEquals(1f))
                }
            }
        })
        // Passing this as the listener routes load success and failure to onResourceReady and
        // onLoadFailed.
        photoView?.let {
            Glide.with(context)
                .load(urlImage)
                .listener(this)
                .into(it)
        }

        swipeLayout = rootView.findViewById(R.id.fragment_swipe_layout)
        swipeLayout?.setDragDirectMode(Orientation.VERTICAL)
        swipeLayout?.setFinishListener {
            dismissAllowingStateLoss()
        }
        swipeLayout?.setBackFactor(0.2f)
        swipeLayout?.setEnableFinishImmediately(true)
        // The photo fades as the drag goes on. For example, a fractionAnchor of 0.25 gives an
        // alpha of 0.75.
        swipeLayout?.setOnSwipeBackListener { fractionAnchor: Float, _: Float ->
            photoView?.alpha = 1 - fractionAnchor
        }

        val blurView = rootView.findViewById<RealtimeBlurView>(R.id.blur_image_view)
        // Converts 30 dp to pixels for the blur radius. At a density of 3.0 that is 90 px.
        blurView?.setBlurRadius(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                30f,
                resources.displayMetrics
            )
        )

        return rootView
    }

    /**
     * Hides the progress view and closes the dialog. Returning false lets Glide go on with its
     * usual failure handling for the target.
     */
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        progressView?.hide()
        dismissAllowingStateLoss()
        return false
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        // Returning false lets Glide set the drawable on the PhotoView as usual.
        progressView?.hide()
        return false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateImageSize()
    }

    /**
     * FragmentManager throws IllegalStateException when showing after the state has been saved.
     * That case is logged here instead of crashing.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
            CrashlyticsManager.logMessage("ImageFullScreenDialog " + e.message)
        }
    }

}
