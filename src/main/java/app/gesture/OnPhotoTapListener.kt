package app.gesture

import android.widget.ImageView

// A tap on the picture; x and y are its place in the picture, from 0 to 1
interface OnPhotoTapListener {
    /**
     * For example, x 0.5 and y 0.5 is the picture's centre, at any zoom.
     */
    fun onPhotoTap(view: ImageView, x: Float, y: Float)
}
