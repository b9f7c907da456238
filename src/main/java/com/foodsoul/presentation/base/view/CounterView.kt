/*
 * All three children are built in code: two 32dp step buttons in the accent colour, with a centred
 * count text between them. A tap only calls the listener, and the number changes only when the
 * owner sets count, so a step the listener turns down leaves the count as it was. Whether each
 * button works is also set from outside.
 */
package com.foodsoul.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import app.dialog.accentColor
import app.dialog.dpToPxInt
import app.dialog.resolveThemeColor
import com.foodsoul.presentation.base.view.base.BaseTextView
import kz.FoodSoul.AtyrauHutorok.R

// A "− count +" stepper; the listener decides what a step means and sets the new count
class CounterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface CounterListener {
        fun onIncrement()
        fun onDecrement()
    }

    private var listener: CounterListener? = null
    private val decrementView = stepButton("−")
    private val countView = BaseTextView(context).apply {
        gravity = Gravity.CENTER
        minWidth = context.dpToPxInt(32)
        setTextColor(context.resolveThemeColor(R.attr.colorMainText))
    }
    private val incrementView = stepButton("+")

    /**
     * The value is not range-checked: 0, negative or large values are shown as they are.
     */
    var count: Int = 0
        set(value) {
            field = value
            countView.text = value.toString()
        }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(decrementView)
        addView(countView)
        addView(incrementView)
        // The setter writes "0" into the text view; the field's starting value alone would leave
        // the text empty.
        count = 0
        decrementView.setOnClickListener { listener?.onDecrement() }
        incrementView.setOnClickListener { listener?.onIncrement() }
    }

    fun setListener(listener: CounterListener) {
        this.listener = listener
    }

    fun setIncrementEnabled(enabled: Boolean) {
        setStepEnabled(incrementView, enabled)
    }

    fun setDecrementEnabled(enabled: Boolean) {
        setStepEnabled(decrementView, enabled)
    }

    private fun setStepEnabled(view: BaseTextView, enabled: Boolean) {
        view.isEnabled = enabled
        // A disabled button ignores taps and is faded to 40% opacity, so it stays visible but is
        // clearly off.
        view.alpha = if (enabled) 1f else 0.4f
    }

    private fun stepButton(sign: String): BaseTextView = BaseTextView(context).apply {
        // Each step button is a 32dp square with a large centred sign.
        val size = context.dpToPxInt(32)
        layoutParams = LayoutParams(size, size)
        gravity = Gravity.CENTER
        text = sign
        textSize = 20f
        setTextColor(context.accentColor)
    }
}
