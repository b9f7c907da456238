/*
 * Lets the user pick an address by moving a map. newInstance packs the mode name, optional start
 * coordinates as Gson JSON, an optional address and an optional redirect item into arguments, and
 * onViewCreated reads them back. Each camera move reverse-geocodes the point through the reverse
 * protocol stored in GeoPref. If no query can be built, the protocols are fetched, saved, and the
 * lookup is retried once. A result becomes the Address held in `address`, and the save button
 * sends that address, or the passed-in one in accept and update modes, to the details screen.
 */
package address

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import api.command.GeoCommand
import api.command.GeocodingProtocolCommand
import app.base.BaseFragment
import app.callbacks.ResultHandler
import app.cart.TranslatedStrings
import app.dialog.showAttentionResourceFor
import app.dialog2.addOkButton
import app.di.AppComponent
import com.google.gson.Gson
import app.navigation.ScreenRegistry
import app.prefs.GeoPref
import app.ui.GeoResponseParser
import app.viewbinding.GeosearchBinding
import com.crashlytics.CrashlyticsManager
import com.foodsoul.data.dto.ReturnMenuTypeItem
import com.foodsoul.data.dto.address.Address
import com.foodsoul.data.dto.geolocation.GeoAddress
import com.foodsoul.data.dto.geolocation.GeoCoordinates
import com.foodsoul.data.ws.response.GeocodingProtocolResponse
import com.foodsoul.data.ws.response.GeoResponse
import kz.FoodSoul.AtyrauHutorok.R
import app.dialog.getRouter

class AddressPickerFragment : BaseFragment() {

    /**
     * Stays NEW_ADDRESS when key_type is missing or names no mode.
     */
    private var addressMode: AddressMode = AddressMode.NEW_ADDRESS
    /**
     * Holds the last looked-up address; it is null before any result arrives and after a lookup
     * that finds nothing.
     */
    private var address: Address? = null
    private var redirectMenuItem: ReturnMenuTypeItem? = null

    private var binding: GeosearchBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = GeosearchBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewLifecycleOwner.lifecycle.addObserver(binding!!.geoLocationView)

        binding!!.toolbar.setNavigationClickListener {
            getRouter().navigateBack()
        }

        val startLocation = arguments
            ?.getString("key_start_location")
            ?.let { Gson().fromJson(it, GeoCoordinates::class.java) }

        binding!!.geoLocationView.setup(startLocation, true, true, bottomPadding = 88)

        val name = arguments?.getString("key_type")
        // Matching by name falls back to NEW_ADDRESS for unknown values instead of throwing as
        // valueOf would.
        if (name != null) {
            (AddressMode.values().firstOrNull { it.name == name } ?: AddressMode.NEW_ADDRESS)
                .run { addressMode = this }
        }

        when (addressMode) {
            // In accept and update modes, every view creation shows a dialog with only an OK
            // button, asking the user to clarify the location.
            AddressMode.ACCEPT_ADDRESS, AddressMode.UPDATE_ADDRESS -> showAttentionResourceFor(R.string.geolocation_clarify_location) {
                addOkButton {}
            }
            else -> Unit
        }

        binding!!.geoLocationView.setCameraMoveListener { coordinates ->
            reverseGeocode(coordinates)
        }

        binding!!.saveButton.setOnClickListener {
            val curLatitude = address?.latitude
            val curLongitude = address?.longitude

            var selectedAddress = address

            val extraAddress = arguments?.getParcelable<Address>("key_address")
            // In NEW_ADDRESS mode a passed address is ignored and the looked-up one, possibly
            // null, is sent.
            if (extraAddress != null) {
                when(addressMode) {
                    AddressMode.UPDATE_ADDRESS, AddressMode.ACCEPT_ADDRESS -> {
                        // a hit confirmed before the map's point was looked up keeps its own coordinates
                        extraAddress.latitude = curLatitude ?: extraAddress.latitude
                        extraAddress.longitude = curLongitude ?: extraAddress.longitude
                        selectedAddress = extraAddress
                    }
                    else -> Unit
                }
            }

            getRouter().navigateTo(
                ScreenRegistry.addressDetailsScreen(
                    selectedAddress,
                    redirectMenuItem
                ),
                false
            )
        }

        // This is read last, but the click lambda reads the field only when tapped, so it is
        // already set by then.
        redirectMenuItem = arguments?.getSerializable("EXTRA_REDIRECT_MENU_ITEM") as? ReturnMenuTypeItem
    }

    override fun injectComponent(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    /**
     * protocolsLoaded stops an endless reload: the retry passes true, so a query that is still
     * null just returns.
     */
    private fun reverseGeocode(coordinates: GeoCoordinates?, protocolsLoaded: Boolean = false) {
        val query = GeoPref.getReverseProtocol()?.buildReverseQuery(coordinates)
        if (query == null) {
            // once the protocols are loaded, the same point is looked up with them
            if (!protocolsLoaded) loadGeoProtocols { reverseGeocode(coordinates, true) }
            return
        }

        val command = GeoCommand.createReverse(query)
        val handler = ResultHandler<GeoResponse>()
        // Errors only show a dialog, and the previously held address stays unchanged.
        handler.setOnError { _ ->
            showAttentionResourceFor(R.string.geocoding_error) { addOkButton {} }
        }
        handler.setOnSuccess { response ->
            val jsonObject = GeoResponseParser.extractFirstObject(response)
            if (jsonObject == null) {
                // With no result object, showAddress(null) clears `address`, so a save in
                // NEW_ADDRESS mode sends null.
                showAddress(null)
            } else {
                val geoAddress = GeoAddress.newInstance()
                geoAddress.build(GeoPref.getReverseProtocol()?.response?.fields, jsonObject)
                // Fall back to the camera position when the geocoder returns no coordinates
                if (geoAddress.latitude.isEmpty()) geoAddress.latitude = coordinates?.getLatitude().toString()
                if (geoAddress.longitude.isEmpty()) geoAddress.longitude = coordinates?.getLongitude().toString()
                showAddress(geoAddress)
            }
        }
        foodSoulController.executeQuery(command, handler)
    }

    private fun loadGeoProtocols(onSaved: () -> Unit) {
        val command = GeocodingProtocolCommand()
        val handler = ResultHandler<GeocodingProtocolResponse>()
        // A failed protocol load is only logged and onSaved is not called, so this point is
        // dropped until the next camera move.
        handler.setOnError { ex ->
            CrashlyticsManager.logThrowable(ex)
        }
        handler.setOnSuccess { response ->
            GeoPref.saveGeocodingData(response.protocols)
            onSaved()
        }
        foodSoulController.execute(command, handler)
    }

    private fun showAddress(geoAddress: GeoAddress?) {
        // Only NEW_ADDRESS shows the title form; other modes leave it untouched.
        when(addressMode) {
            AddressMode.NEW_ADDRESS -> {
                binding!!.addressTitleForm.visibility = View.VISIBLE

                binding!!.addressTitle.setText(
                    when {
                        // For example, a null geoAddress gives a null display and a non-true
                        // isAddressComplete, so the not-found text is shown. An empty display on a
                        // complete address sets empty text instead.
                        geoAddress?.display.isNullOrEmpty() && geoAddress?.isAddressComplete != true
                        -> TranslatedStrings.getString(R.string.address_not_found)

                        else
                        -> geoAddress?.display
                    }
                )
            }
            else -> Unit
        }

        // Clearing this first keeps a previous point's address from surviving an empty result.
        address = null

        if (geoAddress != null) {
            address = Address.newInstance(geoAddress)
        }
    }

    companion object {

        fun newInstance(
            startLocation: GeoCoordinates?,
            type: AddressMode,
            address: Address?,
            redirectMenuItem: ReturnMenuTypeItem?
        ): AddressPickerFragment {
            val args = Bundle()
            // The mode is stored by name and matched back by name in onViewCreated.
            args.putString("key_type", type.name)
            if (startLocation != null) {
                args.putString("key_start_location", Gson().toJson(startLocation))
            }
            if (address != null) {
                args.putParcelable("key_address", address)
            }
            if(redirectMenuItem != null){
                args.putSerializable("EXTRA_REDIRECT_MENU_ITEM", redirectMenuItem)
            }
            val fragment = AddressPickerFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
