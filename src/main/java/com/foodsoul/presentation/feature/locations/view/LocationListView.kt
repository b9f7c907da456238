/*
 * Shows the delivery districts as a list filtered by the search text, with an optional map that is
 * created on first use and placed over the list. setShowMap must come before setup, which wires
 * the list, the search field and the map button. setLocations may come at any time and is filtered
 * by the current query. Row taps, polygon taps and marker taps all reach the same listener with
 * the district's id as a string. Opening the search closes the map, and closing the search clears
 * the query.
 */
package com.foodsoul.presentation.feature.locations.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cart.TranslatedStrings
import app.dialog.bindChildView
import app.dialog.hide
import app.dialog.hideKeyboard
import app.dialog.setVisibilityState
import app.dialog.show
import app.dialog.showKeyboard
import app.location2.LocationListAdapter
import app.prefs.LocationPrefs
import com.foodsoul.data.dto.geolocation.GeoCoordinates
import com.foodsoul.data.dto.locations.LocationModel
import com.foodsoul.presentation.base.view.PrimaryButtonView
import com.foodsoul.presentation.base.view.SearchView
import java.util.Locale
import kz.FoodSoul.AtyrauHutorok.R
import map.DistrictMapView

/**
 * The list of the city's delivery districts, filtered by the search field over the toolbar.
 * When the districts have polygons, the button under the list switches to a Google map of them.
 * A picked district (row, polygon or marker) is reported by its id.
 */
class LocationListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val recyclerView: RecyclerView by bindChildView(R.id.locationListRecycler)
    private val searchView: SearchView by bindChildView(R.id.locationListSearch)
    private val goToMapButton: PrimaryButtonView by bindChildView(R.id.goToMap)

    /**
     * This is the full, unfiltered list. The adapter only ever gets a filtered copy of it.
     */
    private val locations = mutableListOf<LocationModel>()
    /**
     * setup reads this once, to show or hide the map button, so changing it later doesn't change
     * the button.
     */
    private var showMap = false
    private var mapShown = false
    /**
     * The map is null until it is first shown, and it is reused after that.
     */
    private var districtMap: DistrictMapView? = null

    private var onLocationSelected: ((String?) -> Unit)? = null
    private var onSearchVisibilityChanged: ((Boolean) -> Unit)? = null

    /**
     * Row taps pass the row's id straight to the selection listener.
     */
    private val adapter = LocationListAdapter { id -> onLocationSelected?.invoke(id) }

    fun setShowMap(showMap: Boolean) {
        this.showMap = showMap
    }

    fun setLocations(list: List<LocationModel>) {
        locations.clear()
        locations.addAll(list)
        // The current query is applied again, so a new list arrives already filtered.
        filter(searchView.text?.toString().orEmpty())
    }

    fun setOnLocationSelectedListener(listener: (String?) -> Unit) {
        onLocationSelected = listener
    }

    fun setOnSearchVisibilityListener(listener: (Boolean) -> Unit) {
        onSearchVisibilityChanged = listener
    }

    // Wires the list, the search field and the map button
    fun setup() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        // The adapter is attached before the first filter, so the first items go to a list that is
        // already on screen.
        filter(searchView.text?.toString().orEmpty())

        searchView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                filter(s?.toString().orEmpty())
            }
        })
        searchView.setOnEditorActionListener { view, actionId, _ ->
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return@setOnEditorActionListener false
            view.hideKeyboard()
            true
        }
        // Leaving an empty search field closes the search
        searchView.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus && searchView.text.isNullOrEmpty()) setSearchVisible(false)
        }

        // Without polygons the button stays hidden, so the map can never be opened.
        goToMapButton.setVisibilityState(showMap)
        goToMapButton.text = TranslatedStrings.getString(R.string.location_show_map)
        goToMapButton.setOnClickListener { setMapShown(!mapShown) }
    }

    fun setSearchVisible(visible: Boolean) {
        if (visible) {
            // The map is closed first, so the filtered list is what the user sees while typing.
            if (mapShown) setMapShown(false)
            searchView.show()
            searchView.requestFocus()
            searchView.showKeyboard()
        } else {
            searchView.hideKeyboard()
            // Clearing the text fires the watcher, so the list is back to the full set before the
            // field is hidden.
            searchView.setText("")
            searchView.hide()
        }
        // The listener hears about both opening and closing.
        onSearchVisibilityChanged?.invoke(visible)
    }

    private fun filter(query: String) {
        // The match is a case-insensitive substring in the default locale, after trimming. The
        // query "  cent" matches "City Centre", and an empty query matches every district.
        val text = query.trim().lowercase(Locale.getDefault())
        adapter.setItems(locations.filter { it.name.lowercase(Locale.getDefault()).contains(text) })
    }

    private fun setMapShown(shown: Boolean) {
        mapShown = shown
        // The first call creates the map, and later calls reuse it.
        val map = districtMap ?: createMap()
        map.setVisibilityState(shown)
        // The list and the map take turns, so only one of them is visible.
        recyclerView.setVisibilityState(!shown)
        goToMapButton.text = TranslatedStrings.getString(
            if (shown) R.string.location_show_list else R.string.location_show_map
        )
    }

    // The map goes over the list, follows the screen's lifecycle and shows the city's districts
    private fun createMap(): DistrictMapView {
        val map = DistrictMapView(context)
        districtMap = map
        // The map is placed right after the list in the same parent, at full size, so it covers
        // the list's area.
        val container = recyclerView.parent as ViewGroup
        container.addView(
            map,
            container.indexOfChild(recyclerView) + 1,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        // The map's district id is turned into a string, so it reaches the listener the same way
        // the rows do.
        map.selectDistrictListener = { district, _ -> onLocationSelected?.invoke(district.id.toString()) }
        // This runs once the map is ready. Without a stored city nothing is drawn, and the camera
        // moves only when both coordinates parse as numbers.
        map.mapOnInit = {
            val city = LocationPrefs.getCity()
            if (city != null) {
                map.showCity(city)
                val latitude = city.coordinates?.latitude?.toDoubleOrNull()
                val longitude = city.coordinates?.longitude?.toDoubleOrNull()
                if (latitude != null && longitude != null) {
                    map.moveCamera(GeoCoordinates(latitude, longitude), CITY_ZOOM)
                }
            }
        }
        // Lifecycle events are forwarded to the map. If no lifecycle owner is found for this view,
        // none are forwarded.
        ViewTreeLifecycleOwner.get(this)?.lifecycle?.addObserver(
            LifecycleEventObserver { _, event -> map.onLifecycleEvent(event) }
        )
        map.clearMap()
        return map
    }

    private companion object {
        /**
         * This is the zoom used when the camera moves to the stored city's coordinates.
         */
        const val CITY_ZOOM = 11f
    }
}
