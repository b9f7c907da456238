/*
 * Builds a clickable bar in code: a bold white title that takes the spare width and a bold white
 * sum at its right, on the accent colour. The title shows the translated "add" string until text
 * is set.
 */
package com.foodsoul.presentation.feature.menu.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import app.cart.TranslatedStrings
import app.dialog.accentColor
import app.dialog.costString
import app.dialog.dpToPxInt
import kz.FoodSoul.AtyrauHutorok.R

/** A wide button with a title on the left and a sum on the right ("Basket 1 200 ₸", "Add 800 ₸"). */
class BasketButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val titleView = TextView(context)
    private val priceView = TextView(context)

    var text: CharSequence?
        get() = titleView.text
        set(value) {
            titleView.text = value
        }

    /**
     * Holds the raw sum; only an assignment fills the price view, so before the first one it stays
     * empty, not "0".
     */
    var price: Double = 0.0
        set(value) {
            field = value
            priceView.text = value.costString()
        }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        isClickable = true
        val padding = context.dpToPxInt(16)
        setPadding(padding, padding, padding, padding)
        setBackgroundColor(context.accentColor)
        titleView.setTextColor(Color.WHITE)
        titleView.setTypeface(null, Typeface.BOLD)
        priceView.setTextColor(Color.WHITE)
        priceView.setTypeface(null, Typeface.BOLD)
        titleView.text = TranslatedStrings.getString(R.string.menu_add)
        // Zero width with weight 1 gives the title all the room the price leaves, which pushes the
        // sum to the right edge.
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(priceView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }
}
