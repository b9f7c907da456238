package app.gesture

// The picture was zoomed: its scale now (1 = fitted), the focus of the pinch and the step just applied
interface OnScaleChangeListener {
    /**
     * For example, a scale of 2 shows the picture at twice its fitted size.
     */
    fun onScale(scale: Float, focusX: Float, focusY: Float, transformX: Float)
}
