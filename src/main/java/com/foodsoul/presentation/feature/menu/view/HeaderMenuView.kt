package com.foodsoul.presentation.feature.menu.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import app.cart.DeliveryRules
import app.cart.TranslatedStrings
import app.dialog.costString
import app.dialog.dpToPxInt
import app.model.header.HeaderMenuModel
import app.prefs.LocationPrefs
import kz.FoodSoul.AtyrauHutorok.R

/**
 * The terms of the chosen branch (shown in a bottom dialog from the menu header): where the order is
 * received, the minimum sum, the delivery time and cost and the free-delivery threshold.
 */
class HeaderMenuView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
        val padding = context.dpToPxInt(16)
        setPadding(padding, padding, padding, padding)
        refresh()
    }

    // The view is made before the branch data arrive and shown later: the terms are read again when shown
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        refresh()
    }

    /** Re-reads the terms of the chosen district or pickup point. */
    fun refresh() {
        removeAllViews()
        val model = createModel()
        val branchName = LocationPrefs.getSelectedBranch()?.name.orEmpty()
        addLine(
            TranslatedStrings.getString(if (model.isPickup) R.string.menu_header_pickup else R.string.menu_header_delivery)
                .format(branchName),
            bold = true
        )
        if (model.minSum > 0) {
            addLine(TranslatedStrings.getString(R.string.menu_header_min_sum).format(model.minSum.costString()))
        }
        if (model.isShowTime) {
            addLine(TranslatedStrings.getString(R.string.menu_header_delivery_time).format(model.time))
        }
        if (model.isShowingDeliveryCost) {
            addLine(TranslatedStrings.getString(R.string.menu_header_delivery_cost).format(model.deliveryCost))
        }
        if (model.isShowingMinFDeliveryCost) {
            addLine(TranslatedStrings.getString(R.string.menu_header_free_delivery).format(model.minSumFreeDelivery.costString()))
        }
    }

    private fun createModel(): HeaderMenuModel {
        val isPickup = LocationPrefs.isPickupSelected()
        val time = DeliveryRules.deliveryTime
        val paidDelivery = !isPickup && DeliveryRules.isPaidDelivery()
        val freeThreshold = DeliveryRules.freeDeliveryThreshold
        return HeaderMenuModel(
            minSum = if (isPickup) 0.0 else DeliveryRules.minOrderAmount,
            isPickup = isPickup,
            time = time.toString(),
            isShowTime = !isPickup && time > 0,
            deliveryCost = DeliveryRules.deliveryCost.costString(),
            isShowingDeliveryCost = paidDelivery,
            minSumFreeDelivery = freeThreshold,
            isShowingMinFDeliveryCost = paidDelivery && freeThreshold > 0
        )
    }

    private fun addLine(text: String, bold: Boolean = false) {
        val line = TextView(context).apply {
            this.text = text
            if (bold) setTypeface(null, Typeface.BOLD)
            setPadding(0, context.dpToPxInt(4), 0, context.dpToPxInt(4))
        }
        addView(line, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }
}
