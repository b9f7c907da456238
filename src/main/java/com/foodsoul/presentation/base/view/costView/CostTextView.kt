package com.foodsoul.presentation.base.view.costView

import android.content.Context
import android.util.AttributeSet
import app.dialog.costString

// The cost line of a basket item: "count × price = total", or just the total for a single piece
class CostTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : CostView(context, attrs, defStyleAttr) {

    var currentCartItemCost: Double = 0.0
        private set
    var currentCartItemCount: Int = 0
        private set
    var currentCartFullCost: Double = 0.0
        private set

    fun updateCartCost(price: Double, cartItemCount: Int, fullCost: Double) {
        currentCartItemCost = price
        currentCartItemCount = cartItemCount
        currentCartFullCost = fullCost
        text = if (cartItemCount > 1) {
            "$cartItemCount × ${price.costString()} = ${fullCost.costString()}"
        } else {
            fullCost.costString()
        }
    }
}
