/*
 * Builds the three tabs in code as equal-width columns. Which tabs show and which one is marked
 * come only from LocationPrefs when refresh runs. The view does not watch those prefs, so after
 * the way of receiving changes, the owner must call refresh again. A tap passes the tab's type to
 * the listener but changes nothing itself.
 */
package com.foodsoul.presentation.base.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import app.cart.TranslatedStrings
import app.dialog.accentColor
import app.dialog.dpToPxInt
import app.dialog.resolveThemeColor
import app.prefs.LocationPrefs
import kz.FoodSoul.AtyrauHutorok.R

/**
 * The Delivery / Pickup / Addresses tabs above the menu. The tab of the way the order is received now
 * (a district or a pickup point) is marked; a tap reports the tab (animated = chosen by the user).
 */
class PickupDeliverySwitcherView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    enum class Type { PICKUPS, DISTRICTS, ADDRESSES }

    private var switchListener: ((Type, Boolean) -> Unit)? = null
    /**
     * A linked map keeps the insertion order, Districts then Pickups then Addresses, and refresh
     * walks the tabs in that order.
     */
    private val tabs = linkedMapOf<Type, TextView>()

    init {
        orientation = HORIZONTAL
        addTab(Type.DISTRICTS, R.string.menu_delivery)
        addTab(Type.PICKUPS, R.string.menu_pickup)
        addTab(Type.ADDRESSES, R.string.menu_addresses)
        // The first refresh sets visibility and marking as soon as the view is built.
        refresh()
    }

    private fun addTab(type: Type, titleRes: Int) {
        val padding = context.dpToPxInt(10)
        val tab = TextView(context).apply {
            text = TranslatedStrings.getString(titleRes)
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            // A tap neither marks the tab nor writes any prefs; the listener's owner must do that
            // and call refresh.
            setOnClickListener { switchListener?.invoke(type, true) }
        }
        tabs[type] = tab
        // Width 0 with weight 1 splits the row evenly among visible tabs, because a hidden tab
        // takes no space.
        addView(tab, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    fun setOnSwitchListener(listener: ((Type, Boolean) -> Unit)?) {
        switchListener = listener
    }

    /** Shows only the ways the city offers and marks the chosen one. */
    fun refresh() {
        val deliveryOnly = LocationPrefs.isDeliveryOnly()
        val pickupOnly = LocationPrefs.isPickupOnly()
        // The Addresses tab goes with delivery and hides with it. In a pickup-only city, only
        // Pickups is shown.
        tabs[Type.DISTRICTS]?.isVisible = !pickupOnly
        tabs[Type.ADDRESSES]?.isVisible = !pickupOnly
        tabs[Type.PICKUPS]?.isVisible = !deliveryOnly
        // Pickup is checked first, so it wins if both prefs say selected. With neither selected,
        // no tab is marked, and Addresses is never marked here.
        val selected = when {
            LocationPrefs.isPickupSelected() -> Type.PICKUPS
            LocationPrefs.isDistrictSelected() -> Type.DISTRICTS
            else -> null
        }
        val mainColor = context.resolveThemeColor(R.attr.colorMainText)
        tabs.forEach { (type, tab) ->
            val isSelected = type == selected
            tab.isSelected = isSelected
            // The marked tab gets the accent colour in bold; the others get the main text colour
            // in normal weight.
            tab.setTextColor(if (isSelected) context.accentColor else mainColor)
            tab.setTypeface(null, if (isSelected) Typeface.BOLD else Typeface.NORMAL)
        }
    }
}
