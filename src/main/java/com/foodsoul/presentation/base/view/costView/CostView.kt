package com.foodsoul.presentation.base.view.costView

import android.content.Context
import android.util.AttributeSet
import app.dialog.costStringPrecise
import app.dialog.infoCost
import app.prefs.LocationPrefs
import com.foodsoul.presentation.base.view.base.BaseTextView

// A price in the city's currency format; costTag keeps the number last shown (animations start from it)
open class CostView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : BaseTextView(context, attrs, defStyleAttr) {

    var costTag: Any? = null
        private set

    fun setCost(cost: Double, precision: Int = LocationPrefs.instance.precision) {
        costTag = cost
        text = cost.costStringPrecise(precision)
    }

    fun setCost(cost: Float, precision: Int = LocationPrefs.instance.precision) {
        setCost(cost.toDouble(), precision)
        costTag = cost
    }

    fun setCost(cost: Int) {
        costTag = cost
        text = cost.infoCost()
    }
}
