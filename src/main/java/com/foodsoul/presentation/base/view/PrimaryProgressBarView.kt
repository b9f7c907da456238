package com.foodsoul.presentation.base.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.ProgressBar
import app.dialog.accentColor

// A progress indicator in the accent colour
class PrimaryProgressBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.progressBarStyle
) : ProgressBar(context, attrs, defStyleAttr) {

    init {
        indeterminateTintList = ColorStateList.valueOf(context.accentColor)
        progressTintList = ColorStateList.valueOf(context.accentColor)
    }
}
