/*
 * Shows the user's saved addresses in a list and lets them pick, edit, delete or add one.
 * loadAddresses fetches the list through foodSoulController into the shared addresses list, copies
 * it into the adapter's items and switches between the list and the empty-state view. Picking an
 * address sends it to geo search when it has no coordinates, and otherwise stores it in
 * UserPreferences. In geolocation mode the matching district then goes to BranchSelector, whose
 * districtCallback validates the basket and navigates back. Deletion removes the row locally and
 * sends a delete command, and the fragment's ConfirmCallbacks methods toggle the progress and
 * swipe-refresh indicators.
 */
package feature.addresses

import app.dialog.accentColor
import address.AddressMode
import address2.AddressAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import api.command.AddressesCommand
import api.command.DeleteAddressCommand
import app.base.BaseFragment
import app.base.BranchSelector
import app.callbacks.ErrorReportingResultHandler
import app.callbacks.ResultHandler
import app.di.AppComponent
import app.cart.TranslatedStrings
import app.dialog.hide
import app.dialog.show
import app.dialog.showAttentionResourceFor
import app.dialog.showAttentionMessageFor
import app.dialog2.addCancelButton
import app.dialog2.addOkButton
import app.navigation.ScreenRegistry
import app.offers.branch.BranchDataLoader
import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import app.prefs.UserPreferences
import app.toolbar.ToolbarIconButton
import app.ui.GeoMapUtils
import app.ui2.ConfirmCallbacks
import app.viewbinding.AddressListBinding
import com.foodsoul.data.dto.ReturnMenuTypeItem
import com.foodsoul.data.dto.address.Address
import com.foodsoul.data.dto.geolocation.GeoCoordinates
import com.foodsoul.data.ws.response.AddressesResponse
import com.foodsoul.data.ws.response.BranchDataResponse
import com.foodsoul.data.ws.response.SendAddressResponse
import kz.FoodSoul.AtyrauHutorok.R
import specialoffer.SpecialOfferListener
import app.dialog.getRouter

class AddressListFragment : BaseFragment(), ConfirmCallbacks {

    /**
     * Set by injection in injectComponent; handed to BranchSelector and cancelled with the
     * "AddressesList" tag when the view is destroyed.
     */
    lateinit var branchUseCase: BranchDataLoader
    /**
     * Taken from the host activity in onViewCreated, so that activity must implement
     * SpecialOfferListener or the cast throws.
     */
    var updateView: SpecialOfferListener? = null
        private set
    private var presenter: BranchSelector? = null
    /**
     * Read from the fragment arguments in setupViews and forwarded to the geo search and location
     * select screens.
     */
    private var redirectMenuItem: ReturnMenuTypeItem? = null
    /**
     * Non-null only from onCreateView to onDestroy; getBinding throws outside that window.
     */
    private var binding: AddressListBinding? = null
    private var adapter: AddressAdapter? = null
    /**
     * Positions reported by the adapter callbacks index into this list, so the adapter's items
     * must stay in the same order.
     */
    private val addresses = ArrayList<Address>()

    override fun injectComponent(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = AddressListBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onDestroyView() {
        super.onDestroyView();
        // Cancels branch requests under the same tag that handleAddressResult passes to
        // selectDistrict.
        branchUseCase.cancel("AddressesList")
    }

    override fun onStart() {
        super.onStart()
        // Reloads only when nothing is cached, so returning to the screen keeps the current list,
        // while an emptied list triggers a fresh fetch.
        if (addresses.isEmpty()) {
            loadAddresses()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateView = activity as SpecialOfferListener
        setupViews()
    }

    private fun setupViews() {
        getBinding().toolbar.setTitle(R.string.address_title)
        getBinding().toolbar.setNavigationClickListener { goBack() }
        getBinding().toolbar.addButton(
            ToolbarIconButton().apply {
                setIcon(R.drawable.ic_add_circle)
                wordRes = R.string.address_list_empty_button
                onClick = { openAddressSearch() }
            },
        )
        // The district callback runs once BranchSelector has resolved branch data for the chosen
        // district: the basket is checked against it and the screen closes.
        presenter = BranchSelector(
            updateView,
            branchUseCase,
            context,
        ).also { selector ->
            selector.districtCallback = { branchData: BranchDataResponse ->
                basket.validateBasket(context, branchData)
                getRouter().navigateBack()
            }
        }
        adapter = AddressAdapter(addresses)
        getBinding().addressListRecycler.adapter = adapter
        getBinding().addressListRecycler.layoutManager = LinearLayoutManager(context)

        // Each callback receives the row position, which is used directly as an index into
        // addresses.
        adapter?.itemListener = ::selectAddress

        adapter?.editListener = ::editAddress
        adapter?.deleteListener = ::showDeleteDialog

        getBinding().addressEmptyNotify.setTexts(R.string.address_list_empty_title, R.string.address_list_empty_button)
        getBinding().addressEmptyNotify.setOnButtonClickListener {
            openAddressSearch()
        }
        getBinding().swipeRefresh.setColorSchemeColors(context.accentColor)
        getBinding().swipeRefresh.setOnRefreshListener {
            // Passes false so only the swipe indicator shows progress, not the separate progress
            // view.
            loadAddresses(false)
        }
        // The safe cast yields null when the argument is absent or of another type.
        redirectMenuItem =
            arguments?.getSerializable("EXTRA_REDIRECT_MENU_ITEM") as? ReturnMenuTypeItem
    }

    private fun goBack() {
        getRouter().navigateBack()
    }

    private fun selectAddress(position: Int) {
        val address = addresses[position]
        handleAddressResult(address)
    }

    private fun handleAddressResult(address: Address) {
        if (address.latitude == null || address.longitude == null) {
            // Addresses without coordinates have to be located on the map first
            getRouter().navigateTo(
                ScreenRegistry.geoSearchScreen(
                    null,
                    AddressMode.UPDATE_ADDRESS,
                    address,
                    redirectMenuItem,
                ),
                false,
            )
        } else {
            // Geolocation mode needs a district that contains the address point; otherwise the
            // address is accepted as is.
            if (SettingsPreferences.isGeolocationMode()) {
                val coordinates =
                    GeoCoordinates(address.latitude!!.toDouble(), address.longitude!!.toDouble())
                val district = GeoMapUtils.findDistrict(
                    coordinates,
                    LocationPrefs.getCity()?.districts,
                )
                // No district was found for the point, so the selection is refused and nothing is
                // stored.
                if (district == null) {
                    showAttentionResourceFor(R.string.geolocation_point_choose_error) {
                        addOkButton {}
                    }
                } else {
                    // The address is stored before the district is selected; BranchSelector then
                    // continues the flow through districtCallback.
                    UserPreferences.setUserAddress(address)
                    presenter?.selectDistrict("AddressesList", district)
                }
            } else if (!SettingsPreferences.isGeolocationMode()) {
                // Without geolocation the address is stored, the listener is told to cancel, and
                // the screen closes at once.
                UserPreferences.setUserAddress(address)
                updateView?.onCancel()
                goBack()
            }
        }
    }

    private fun openAddressSearch() {
        getRouter().navigateTo(
            ScreenRegistry.locationSelectScreen(
                redirectMenuItem,
            ),
            false,
        )
    }

    private fun showDeleteDialog(position: Int) {
        showAttentionMessageFor(
            String.format(
                TranslatedStrings.getString(R.string.address_delete),
                addresses[position].name,
            ),
        ) {
            // The row is removed locally before the server answers, so it disappears even if the
            // delete request later fails.
            addOkButton {
                sendDeleteAddress(addresses[position].id ?: 0)
                addresses.removeAt(position)
                // Removing the same position from both lists keeps adapter positions aligned with
                // addresses; notifyItemRemoved updates only that row.
                adapter?.items?.removeAt(position)
                adapter?.notifyItemRemoved(position)
                updateEmptyState()
            }
            addCancelButton {}
        }
    }

    private fun sendDeleteAddress(addressId: Int) {
        val command = DeleteAddressCommand(addressId)
        val handler: ResultHandler<SendAddressResponse> = ErrorReportingResultHandler()
        // The selection is reset only after the server confirms the delete.
        handler.setOnSuccess { _: SendAddressResponse ->
            // Deleting the currently selected address resets the user's selection
            val selectedAddressId = UserPreferences.getUserAddress().id
            // A stored address with a null id never matches, so the selection is kept.
            if (selectedAddressId != null && selectedAddressId == addressId) {
                UserPreferences.clearUserAddress()
                // The district is cleared together with the address, so no district stays selected
                // without an address.
                LocationPrefs.setDistrict(null)
                updateView?.onCancel()
            }
        }
        foodSoulController.execute(command, handler)
    }

    private fun editAddress(position: Int) {
        getRouter().navigateTo(
            ScreenRegistry.addressDetailsScreen(
                addresses[position],
                ReturnMenuTypeItem.ADDRESS_LIST,
            ),
            false,
        )
    }

    /**
     * Public entry point that reloads with visibleLoader set to false.
     */
    fun refreshAddresses() {
        loadAddresses(false)
    }

    private fun loadAddresses(visibleLoader: Boolean = true) {
        val command = AddressesCommand()
        val handler: ResultHandler<AddressesResponse> = ErrorReportingResultHandler()
        // This fragment is the reporter, and its onConfirm and onCancel show and hide the progress
        // views.
        handler.setReporter(this)
        handler.disposed = true
        handler.setOnSuccess { response: AddressesResponse ->
            addresses.clear()
            response.data?.let { addresses.addAll(it) }
            // The adapter's own items are refilled from addresses so both lists hold the same
            // entries in the same order.
            adapter?.items?.run { clear(); addAll(addresses) }
            adapter?.notifyDataSetChanged()
            updateEmptyState()
        }
        // visibleLoader is true for the initial load from onStart and false for swipe or external
        // refreshes.
        foodSoulController.execute(command, handler, visibleLoader)
    }

    private fun updateEmptyState() {
        if (addresses.isEmpty()) {
            getBinding().addressEmptyNotify.show()
            getBinding().addressListRecycler.hide()
        } else {
            getBinding().addressEmptyNotify.hide()
            getBinding().addressListRecycler.show()
        }
    }

    private fun getBinding(): AddressListBinding {
        // Throws IllegalStateException if called before onCreateView or after onDestroy.
        return checkNotNull(binding)
    }

    // Hides the loading indicators
    override fun onCancel() {
        // Stops the swipe animation only if it is running, then always hides the progress view.
        if (getBinding().swipeRefresh.isRefreshing) {
            getBinding().swipeRefresh.isRefreshing = false
        }
        getBinding().addressProgressView.root.hide()
    }

    // Shows the progress view unless the swipe refresh indicator is already visible
    override fun onConfirm() {
        if (!getBinding().swipeRefresh.isRefreshing) {
            getBinding().addressProgressView.root.show()
        }
    }

    companion object {

        /**
         * A null item is allowed; setupViews then reads back a null redirect item.
         */
        fun newInstance(item: ReturnMenuTypeItem?): AddressListFragment {
            val args = Bundle()
            args.putSerializable("EXTRA_REDIRECT_MENU_ITEM", item)

            val fragment = AddressListFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
