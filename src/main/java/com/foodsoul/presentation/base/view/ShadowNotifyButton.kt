package com.foodsoul.presentation.base.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.StringRes
import app.cart.TranslatedStrings
import app.dialog.dpToPxInt
import app.dialog.resolveThemeColor
import app.dialog.setVisibilityState
import com.foodsoul.presentation.base.view.base.BaseTextView
import kz.FoodSoul.AtyrauHutorok.R

// A card telling that a list is empty, with a button leading somewhere useful
class ShadowNotifyButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val messageView = BaseTextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(context.resolveThemeColor(R.attr.colorMainText))
    }
    private val buttonView = PrimaryButtonView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        val spacing = context.dpToPxInt(16)
        setPadding(spacing, spacing, spacing, spacing)
        background = GradientDrawable().apply {
            cornerRadius = context.dpToPxInt(8).toFloat()
            setColor(context.resolveThemeColor(R.attr.colorBackground))
        }
        elevation = context.dpToPxInt(2).toFloat()
        addView(messageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(buttonView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = spacing
        })
    }

    fun setTexts(@StringRes title: Int, @StringRes button: Int) {
        setMessage(TranslatedStrings.getString(title), TranslatedStrings.getString(button))
    }

    // The button keeps its text when none is given
    fun setMessage(message: String?, button: String?) {
        messageView.text = message
        if (button != null) buttonView.text = button
    }

    fun setOnButtonClickListener(listener: View.OnClickListener) {
        buttonView.setOnClickListener(listener)
    }

    fun setButtonVisibility(visible: Boolean) {
        buttonView.setVisibilityState(visible)
    }
}
