package com.foodsoul.presentation.feature.locations.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cart.TranslatedStrings
import app.dialog.bindChildView
import app.dialog.hide
import app.dialog.hideKeyboard
import app.dialog.show
import app.location2.CityListAdapter
import app.prefs.LocationPrefs
import app.ui2.ConfirmCallbacks
import com.foodsoul.data.dto.locations.City
import com.foodsoul.data.dto.locations.Country
import com.foodsoul.data.dto.locations.LocationViewState
import com.foodsoul.data.dto.locations.PhoneFormat
import com.foodsoul.data.ws.response.LocationsResponse
import com.foodsoul.presentation.base.view.SearchView
import com.foodsoul.presentation.base.view.ShadowNotifyButton
import kz.FoodSoul.AtyrauHutorok.R

/**
 * The country and city list of the location screen, filtered by the search field.
 * Picking a city stores the country, the city and the phone formats in [LocationPrefs];
 * [getLocationsViewState] tells what that changed against what was stored when the screen opened.
 * Shows the progress of the requests it is the reporter of.
 */
class LocationsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), ConfirmCallbacks {

    private val searchView: SearchView by bindChildView(R.id.locationsSearch)
    private val recyclerView: RecyclerView by bindChildView(R.id.locationsRecycler)
    private val emptyView: ShadowNotifyButton by bindChildView(R.id.locationsEmpty)
    private val progressView: View by bindChildView(R.id.locationsProgress)

    /**
     * The click goes through onCitySelected when it happens, so a listener set after construction
     * still receives it.
     */
    private val adapter = CityListAdapter(context) { city -> onCitySelected?.invoke(city) }

    // The selection stored before this screen opened
    private val savedCountry: Country? = LocationPrefs.getCountry()
    /**
     * Read once, when the view is built: later picks on this screen are always compared against
     * these values, not against each other.
     */
    private val savedCity: City? = LocationPrefs.getCity()

    /**
     * Reported until showCity runs. If either value is missing, any pick counts as a first start.
     */
    private var viewState =
        if (savedCountry == null || savedCity == null) LocationViewState.FIRST_START else LocationViewState.CHANGED_NOTHING

    private var countries: List<Country>? = null
    private var phoneFormats: List<PhoneFormat>? = null

    private var onCitySelected: ((City) -> Unit)? = null
    private var onCountrySelected: ((String) -> Unit)? = null
    private var onRetryClick: (() -> Unit)? = null

    init {
        orientation = VERTICAL
        inflate(context, R.layout.custom_locations_view, this)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        // A tap on a country title tells about the country
        recyclerView.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                // Only country title rows get the tap. City rows keep the adapter's own click.
                if (recyclerView.getChildViewHolder(view) !is CityListAdapter.TitleViewHolder) return
                view.setOnClickListener {
                    // A row without the title view gives an empty name, which is still put into
                    // the message.
                    val title = view.findViewById<TextView>(R.id.item_title_text)?.text?.toString().orEmpty()
                    onCountrySelected?.invoke(TranslatedStrings.getString(R.string.locations_country_info).format(title))
                }
            }

            override fun onChildViewDetachedFromWindow(view: View) {
                // Cleared on every detach; a recycled title row gets its listener again when it is
                // attached.
                view.setOnClickListener(null)
            }
        })
        searchView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The trimmed text filters on every edit. Countries may still be null before the
                // first response.
                adapter.submitCountries(countries, s?.toString().orEmpty().trim())
            }
        })
        emptyView.setMessage(
            TranslatedStrings.getString(R.string.locations_empty),
            TranslatedStrings.getString(R.string.general_repeat)
        )
        emptyView.setOnButtonClickListener { onRetryClick?.invoke() }
    }

    fun getLocationsViewState(): LocationViewState = viewState

    // Shows the chosen city's data as the app's location and measures the change
    fun showCity(city: City) {
        // If the city is in none of the loaded countries, or none are loaded, nothing is stored
        // and the state stays as it was.
        val country = countries?.firstOrNull { country -> country.cityList?.any { it.id == city.id } == true } ?: return
        // The country is compared by name and the city by id. Picking another city and then the
        // saved one again gives CHANGED_NOTHING.
        viewState = when {
            savedCountry == null || savedCity == null -> LocationViewState.FIRST_START
            savedCountry.name != country.name -> LocationViewState.CHANGED_COUNTY
            savedCity.id != city.id -> LocationViewState.CHANGED_CITY
            else -> LocationViewState.CHANGED_NOTHING
        }
        // The whole list and the phone formats are stored with the choice, so they match the
        // chosen country.
        LocationPrefs.setCountries(countries)
        LocationPrefs.setPhoneFormats(phoneFormats)
        LocationPrefs.setCountry(country)
        LocationPrefs.setCity(city)
        if (viewState != LocationViewState.CHANGED_NOTHING) {
            // The old city's district and pickup point do not belong to the new one
            LocationPrefs.setDistrict(null)
            LocationPrefs.setPickupAddress(null)
        }
        searchView.hideKeyboard()
    }

    // Drops the typed filter, so the whole list shows again
    fun clearSelection() {
        searchView.hideKeyboard()
        searchView.clearFocus()
        // Skipped when already empty, so afterTextChanged does not filter the list again for
        // nothing.
        if (!searchView.text.isNullOrEmpty()) {
            searchView.setText("")
        }
    }

    /**
     * True for a first start too, not only for a changed country or city.
     */
    fun shouldClearBasket(): Boolean = viewState != LocationViewState.CHANGED_NOTHING

    // Back navigation only when a location was stored before, so there is somewhere to return
    fun hasNavigation(): Boolean = savedCountry != null && savedCity != null

    fun isLocationsShown(): Boolean = !countries.isNullOrEmpty() && emptyView.visibility != View.VISIBLE

    fun setLocations(response: LocationsResponse) {
        countries = response.data?.countries
        phoneFormats = response.data?.phoneFormats
        adapter.submitCountries(countries, searchView.text?.toString().orEmpty().trim())
    }

    // Keeps the fresh country list and phone formats
    fun updateLocationsData(response: LocationsResponse) {
        val newCountries = response.data?.countries
        // A null or empty list leaves the stored data as it was. The phone formats are stored even
        // when null, as long as countries came.
        if (newCountries.isNullOrEmpty()) return
        LocationPrefs.setCountries(newCountries)
        LocationPrefs.setPhoneFormats(response.data?.phoneFormats)
    }

    fun showEmptyState() {
        searchView.hide()
        recyclerView.hide()
        emptyView.show()
    }

    fun hideEmptyState() {
        emptyView.hide()
        searchView.show()
        recyclerView.show()
    }

    fun setOnCitySelected(listener: (City) -> Unit) {
        onCitySelected = listener
    }

    fun setOnCountrySelected(listener: (String) -> Unit) {
        onCountrySelected = listener
    }

    fun setOnRetryClick(listener: () -> Unit) {
        onRetryClick = listener
    }

    // A request started
    override fun onConfirm() {
        // Shown on onConfirm and hidden on onCancel. Calls are not counted, so the first end of a
        // request hides it.
        progressView.show()
    }

    // A request ended
    override fun onCancel() {
        progressView.hide()
    }
}
