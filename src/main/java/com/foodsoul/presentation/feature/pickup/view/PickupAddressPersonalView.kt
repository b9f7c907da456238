/*
 * Builds a vertical list screen from an inflated layout: a back toolbar, a list of pickup points
 * and a map button. Titles come through TranslatedStrings, and the back arrow asks the router to
 * navigate back. The host supplies the points through setAddresses. Taps on a row reach the host
 * through the adapter's listener, and taps on the map button through the button's click listener.
 * What the button opens is left to the host.
 */
package com.foodsoul.presentation.feature.pickup.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cart.TranslatedStrings
import app.dialog.bindChildView
import app.dialog.getRouter
import app.dialog.resolveThemeColor
import app.dialog.setVisibilityState
import app.toolbar.BackToolbarItem
import com.foodsoul.data.dto.pickup.PickupAddress
import com.foodsoul.presentation.base.view.PrimaryButtonView
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import kz.FoodSoul.AtyrauHutorok.R
import locations.PickupAddressAdapter

/** The list of the city's pickup points, with a button that shows them on the map. */
class PickupAddressPersonalView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * These views are first read in init after the inflate, which adds the children they refer to.
     */
    private val toolbar: FSToolbar by bindChildView(R.id.pickupAddressToolbar)
    private val recyclerView: RecyclerView by bindChildView(R.id.pickupAddressRecycler)
    private val mapButton: PrimaryButtonView by bindChildView(R.id.pickupAddressMapButton)

    private val adapter = PickupAddressAdapter()

    init {
        orientation = VERTICAL
        // Inflating with this view as root attaches the layout's children directly to this
        // LinearLayout, stacked by the vertical orientation set above.
        inflate(context, R.layout.custom_pickup_address_view, this)
        toolbar.title = TranslatedStrings.getString(R.string.pickup_point_title)
        toolbar.navigationView = BackToolbarItem(context).apply {
            // The arrow's colour is read from the theme attribute colorToolbarIcon, so it follows
            // the current theme.
            setColor(context.resolveThemeColor(R.attr.colorToolbarIcon))
        }
        toolbar.setNavigationClickListener { getRouter().navigateBack() }
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        mapButton.text = TranslatedStrings.getString(R.string.location_show_map)
    }

    // The map button only shows when some point can be put on the map
    fun setAddresses(addresses: List<PickupAddress>) {
        adapter.setItems(addresses)
        // A point counts when its coordinates have a non-null latitude; longitude is not checked.
        // For example, one point with latitude "51.1" shows the button, while an empty list hides
        // it.
        mapButton.setVisibilityState(addresses.any { it.getCoordinates()?.latitude != null })
    }

    fun setSelectAddressListener(listener: (PickupAddress) -> Unit) {
        // Row taps reach this listener through the adapter, not through the view.
        adapter.setOnAddressSelectedListener(listener)
    }

    fun setOnButtonClickListener(listener: (View) -> Unit) {
        mapButton.setOnClickListener(listener)
    }
}
