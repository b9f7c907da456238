/*
 * Screen for finding a delivery address by text. Each query change runs a geocoding search built
 * from the stored search protocol; when no protocol is stored, the protocols are fetched and saved
 * first. The response is parsed into GeoAddress results, the ones that fail the street or district
 * checks are dropped, and the rest are shown. Tapping a result opens either the map screen to
 * confirm coordinates or the address details screen. The notify button opens the map for a new
 * address at the current city. The redirect menu item from the arguments is passed to every screen
 * it opens.
 */
package search.location

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.BaseFragment
import app.callbacks.ResultHandler
import app.di.AppComponent
import app.dialog.ResourceStrings
import app.dialog.makeInvisible
import app.dialog.show
import app.dialog.showAttentionResourceFor
import app.dialog2.addCancelButton
import app.navigation.ScreenRegistry
import app.prefs.GeoPref
import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import app.toolbar.ToolbarIconButton
import app.ui.GeoMapUtils
import app.ui.GeoResponseParser
import app.viewbinding.SearchLocationBinding
import address.AddressMode
import com.crashlytics.CrashlyticsManager
import com.foodsoul.data.dto.ReturnMenuTypeItem
import com.foodsoul.data.dto.address.Address
import com.foodsoul.data.dto.geolocation.GeoAddress
import com.foodsoul.data.dto.geolocation.GeoCoordinates
import com.foodsoul.data.ws.response.GeoResponse
import com.foodsoul.data.ws.response.GeocodingProtocolResponse
import kz.FoodSoul.AtyrauHutorok.R
import api.command.GeoCommand
import api.command.GeocodingProtocolCommand
import app.dialog.getRouter

class SearchLocationFragment : BaseFragment() {

    /**
     * Set in onCreateView and cleared in onDestroy; binding throws if it is read outside that
     * window.
     */
    private var _binding: SearchLocationBinding? = null

    private val binding: SearchLocationBinding
        get() = _binding!!

    /**
     * Read from the arguments at the end of onViewCreated; null when none was given.
     */
    private var redirectMenuItem: ReturnMenuTypeItem? = null

    private fun setupToolbar() {
        val toolbar = binding.searchLocationToolbar
        val toolbarSearchAction = ToolbarIconButton()
        toolbarSearchAction.setIcon(R.drawable.ic_action_search)
        toolbarSearchAction.wordRes = R.string.general_search
        toolbarSearchAction.onClick = { binding.searchLocation.setSearchActive(true) }
        toolbar.addButton(toolbarSearchAction)
    }

    /**
     * In geolocation mode an address needs a non-empty street and coordinates that findDistrict
     * places in one of the current city's districts. In other modes only a non-empty street is
     * required.
     */
    private fun isAddressValid(address: GeoAddress): Boolean {
        var isAddressCheckSuccess = true
        if (SettingsPreferences.isGeolocationMode()) {
            isAddressCheckSuccess = if (address.street.isNullOrEmpty()
                || GeoMapUtils.findDistrict(
                    GeoCoordinates(address.latitude.toDouble(), address.longitude.toDouble()),
                    LocationPrefs.instance.getCity()?.districts
                ) == null
            ) {
                false
            } else {
                true
            }
        } else {
            if (address.street.isNullOrEmpty()) {
                isAddressCheckSuccess = false
            }
        }
        return isAddressCheckSuccess
    }

    private fun onCurrentCityClick(fragment: SearchLocationFragment, view: View?) {
        // Null when there is no city or either coordinate is missing; in that case null is passed
        // to geoSearchScreen.
        val cityCoordinates = LocationPrefs.instance.getCity()?.run {
            val latitude = coordinates?.latitude
            val longitude = coordinates?.longitude
            if (latitude != null && longitude != null) {
                GeoCoordinates(latitude.toDouble(), longitude.toDouble())
            } else null
        }
        val screen = ScreenRegistry.geoSearchScreen(
            cityCoordinates,
            AddressMode.NEW_ADDRESS,
            null,
            fragment.redirectMenuItem
        )
        getRouter().navigateTo(screen,false)
    }

    private fun handleAddress(fragment: SearchLocationFragment, address: GeoAddress?) {
        // A null address, or one whose coordinates need checking, goes to the map screen in accept
        // mode; any other goes straight to the address details screen.
        if (address == null || address.checkCoordinates) {
            val geoAddress = address?.run(Address.CREATOR::newInstance)
            val screen = ScreenRegistry.geoSearchScreen(
                GeoCoordinates(
                    address?.latitude?.toDouble() ?: .0,
                    address?.longitude?.toDouble() ?: .0
                ),
                AddressMode.ACCEPT_ADDRESS,
                geoAddress,
                fragment.redirectMenuItem
            )
            getRouter().navigateTo(screen, false)
        } else {
            getRouter().navigateTo(
                screen = ScreenRegistry.addressDetailsScreen(
                    address.run(Address.CREATOR::newInstance),
                    fragment.redirectMenuItem
                ),
                replace = false
            )
        }
    }

    /**
     * protocolsFetched limits this to one fetch: if a query still has no protocol after the fetch,
     * it is dropped.
     */
    private fun searchFromInput(fragment: SearchLocationFragment, text: String, protocolsFetched: Boolean = false) {
        // Empty text sends no request.
        if (text.isEmpty()) return
        val builtQuery = GeoPref.getSearchProtocol()?.buildSearchQuery(text)
        if (builtQuery == null) {
            // once the protocols are fetched, the same text is searched with them
            if (!protocolsFetched) fetchProtocols { searchFromInput(fragment, text, true) }
            return
        }
        val geoCommand = GeoCommand.createSearch(builtQuery)
        val handler = ResultHandler<GeoResponse>()
        // A failed request shows an attention dialog about the geocoding error, with a cancel
        // button.
        handler.setOnError {
            fragment.showAttentionResourceFor(R.string.geocoding_error) {
                addCancelButton {}
            }
        }
        handler.setOnSuccess {
            val extractList = GeoResponseParser.extractList(it)
            // only the first configured field is used for the coordinates check
            val entry = GeoPref.getSearchProtocol()?.response?.checkCoordinates?.entries?.iterator()?.next()
            val checkCoordinatesField = entry?.key
            // A result counts as coming from a valid provider when its value at the configured
            // field equals the configured value. With an entry mapping field F to value V, a
            // result whose F resolves to V gets checkCoordinates false and goes straight to
            // details. Any other value sends it to the map for confirmation.
            val validProvider: (String) -> Boolean = { providerId -> providerId == entry?.value }
            val addresses = extractList?.map { data: Any? ->
                GeoAddress.newInstance().run {
                    // Each address is filled in using the protocol's response field mapping.
                    build(GeoPref.getSearchProtocol()?.response?.fields, data)
                    val providerName = GeoResponseParser.resolveString(checkCoordinatesField, data)
                    val isProviderValid = validProvider(providerName)
                    checkCoordinates = !isProviderValid
                    this
                }
            }.orEmpty()
            // Invalid addresses are filtered out after parsing, so they are dropped without notice
            // rather than shown.
            binding.searchLocation.showResults(text = text, addresses = addresses.filter{fragment.isAddressValid(it)})
        }
        foodSoulController.send(geoCommand, handler)
    }

    /**
     * Saves the fetched protocols and then calls onSaved. On error it only logs to Crashlytics and
     * onSaved never runs, so the pending query gets no results.
     */
    private fun fetchProtocols(onSaved: () -> Unit) {
        val command = GeocodingProtocolCommand()
        val handler = ResultHandler<GeocodingProtocolResponse>()
        handler.setOnError { CrashlyticsManager.logThrowable(it) }
        handler.setOnSuccess { GeoPref.saveGeocodingData(it.protocols); onSaved() }
        foodSoulController.execute(command, handler)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = SearchLocationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    /**
     * Wires up the toolbar, the search view and the notify button. Entering search mode hides the
     * toolbar and leaving it shows the toolbar again. The screen opens with search active.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.searchLocationToolbar.setNavigationClickListener { getRouter().navigateBack() }
        setupToolbar()
        binding.searchLocation.initViews()
        binding.searchLocation.setOnAddressClickListener { address -> handleAddress(this, address) }
        binding.searchLocation.initSearchField()
        binding.searchLocation.setOnSearchModeChangeListener {
            if (it) {
                binding.searchLocationToolbar.makeInvisible()
            } else {
                binding.searchLocationToolbar.show()
            }
        }
        binding.searchLocation.setOnQueryChangeListener { searchFromInput(this, it) }
        val fragment = this
        binding.notify.setTexts(R.string.search_tap_address, R.string.search_button_text)
        binding.notify.setOnButtonClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onCurrentCityClick(fragment, view)
            }

        })
        binding.searchLocation.setSearchActive(true)
        redirectMenuItem = (arguments?.getSerializable(EXTRA_REDIRECT_MENU_ITEM) as? ReturnMenuTypeItem)
    }

    override fun injectComponent(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    companion object {

        const val EXTRA_REDIRECT_MENU_ITEM = "EXTRA_REDIRECT_MENU_ITEM"

        /**
         * Stores the item under EXTRA_REDIRECT_MENU_ITEM so onViewCreated can read it back; a null
         * item is stored as well and reads back as null.
         */
        fun newInstance(item: ReturnMenuTypeItem?) = SearchLocationFragment().apply {
            val args = Bundle().apply { putSerializable(EXTRA_REDIRECT_MENU_ITEM, item) }
            arguments = args
        }

    }

}
