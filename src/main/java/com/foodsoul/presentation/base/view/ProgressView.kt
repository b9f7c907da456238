package com.foodsoul.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import app.dialog.setVisibilityState
import app.ui2.ConfirmCallbacks

// A loading overlay with a spinner in its middle: shown while a request runs, hidden when it answers
class ProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ConfirmCallbacks {

    init {
        isClickable = true
        addView(ProgressBar(context), LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    override fun onConfirm() {
        setVisibilityState(true)
    }

    override fun onCancel() {
        setVisibilityState(false)
    }
}
