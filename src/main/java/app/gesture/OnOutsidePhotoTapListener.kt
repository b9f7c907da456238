package app.gesture

import android.widget.ImageView

// A tap on the view beside the picture
interface OnOutsidePhotoTapListener {
    /**
     * Only the view is passed: the tap fell outside the picture, so it has no position in it.
     */
    fun onOutsidePhotoTap(imageView: ImageView)
}
