package com.foodsoul.presentation.base.view

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import com.foodsoul.presentation.base.view.base.BaseTextView

// Text drawn underlined, like a link
class UnderlineTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : BaseTextView(context, attrs, defStyleAttr) {

    init {
        paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }
}
