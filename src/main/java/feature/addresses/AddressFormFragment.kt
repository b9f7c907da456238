/*
 * Shows a form for creating or editing an address, sends it to the server and then routes on
 * according to the screen that opened it. onViewCreated loads the address field set from regional
 * settings, fills the form from the passed-in address and wires the save and message callbacks.
 * saveAddress names an unnamed address and posts it through SendAddressCommand. On success it
 * refreshes the address lists in the same fragment manager, updates the stored user address when
 * the ids match, and navigates according to the redirect item. A missing connection offers a retry
 * that runs saveAddress again with the same address.
 */
package feature.addresses

import app.dialog.showAttentionResourceFor
import app.dialog.showAttentionMessageFor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.BaseFragment
import app.di.AppComponent
import app.cart.TranslatedStrings
import app.dialog2.addButton
import app.dialog2.addCancelButton
import app.dialog2.addOkButton
import app.order.phone.PersonalInfoFragment
import app.ui.attachKeyboardUtil
import app.viewbinding.AddressFormBinding
import app.callbacks.ErrorReportingResultHandler
import com.foodsoul.data.dto.PersonalFields
import com.foodsoul.data.dto.ReturnMenuTypeItem
import com.foodsoul.data.dto.address.Address
import com.foodsoul.data.dto.address.AddressType
import com.foodsoul.data.ws.response.SendAddressResponse
import com.foodsoul.domain.exception.NoInternetException
import com.foodsoul.presentation.feature.main.activity.MainActivity
import specialoffer.SpecialOfferListener
import kz.FoodSoul.AtyrauHutorok.R
import app.navigation.ScreenRegistry
import addressform.AddressFormView
import app.prefs.SettingsPreferences
import app.prefs.UserPreferences
import api.command.SendAddressCommand
import app.dialog.getRouter

class AddressFormFragment : BaseFragment() {

    override fun injectComponent(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    /**
     * Null when the root view is not an AddressFormView; every call made through it is then
     * skipped.
     */
    private var addressView: AddressFormView? = null

    /**
     * Read from the arguments at the end of onViewCreated; it picks the navigation branch after a
     * save, and null falls to the else branch.
     */
    private var redirectMenuItem: ReturnMenuTypeItem? = null

    /**
     * Holds the host activity; it is told onAccept after each successful save and onCancel
     * whenever the stored user address is replaced.
     */
    var updateView: SpecialOfferListener? = null
        private set

    private var _binding: AddressFormBinding? = null
    /**
     * Valid only between onCreateView and the clearing in onDestroy; reading it outside that span
     * throws.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = AddressFormBinding.inflate(inflater, container, false)
        .also { _binding = it }
        .root

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        attachKeyboardUtil()

        addressView = view as? AddressFormView
        // This is a hard cast, so a host that does not implement SpecialOfferListener fails here
        // with ClassCastException.
        updateView = activity as SpecialOfferListener

        // Keeps only fields of the ADDRESS group; when settings are null or hold no such fields
        // there is nothing to edit, so the screen closes at once.
        val addressFields = SettingsPreferences.getRegionalSettings()
            ?.fields
            ?.filter { it.group == PersonalFields.ADDRESS }

        if (addressFields.isNullOrEmpty()) {
            getRouter().navigateBack()
            return
        }

        addressView?.setFields(addressFields)

        // A null argument leaves the form empty for a new address.
        val address = arguments?.getParcelable<Address>(KEY_ADDRESS)?.also {
            addressView?.setAddress(it)
        }

        // An address without an id has never been saved, so the title reads as new; one with an id
        // is being edited.
        if (address?.id == null) {
            binding.toolbar.setTitle(R.string.general_new)
        } else {
            binding.toolbar.setTitle(R.string.general_change)
        }

        binding.toolbar.setNavigationClickListener {
            getRouter().navigateBack()
        }

        // The first callback receives the filled Address to save; the second shows a validation
        // message in a dialog whose only button closes it.
        addressView?.setListeners(
            { saveAddress(it) },
            { messageText ->
                showAttentionMessageFor(messageText) {
                    addOkButton {}
                }
            }
        )

        redirectMenuItem = arguments?.getSerializable(EXTRA_REDIRECT_MENU_ITEM) as? ReturnMenuTypeItem
    }

    private fun saveAddress(address: Address) {
        // A blank name gets the translated label of the address type, falling back to HOME when no
        // type is set; the passed object itself is changed.
        if (address.name.isNullOrEmpty()) {
            val addressType = address.type ?: AddressType.HOME
            address.name = TranslatedStrings.getString(addressType.descriptionInt)
        }

        val handler = ErrorReportingResultHandler<SendAddressResponse>()
        // Errors are reported through the form view, and only NoInternetException also gets the
        // retry dialog below.
        handler.setReporter(addressView)
        handler.setOnError {
            if (it is NoInternetException) {
                showAttentionResourceFor(R.string.error_create_address) {
                    addButton(R.string.general_repeat) {
                        // Retry resends the same Address object, already named, with a new
                        // handler.
                        saveAddress(address)
                    }
                    addCancelButton {
                        getRouter().navigateBack()
                    }
                }
            }
        }
        handler.setOnSuccess {
            updateView?.onAccept()
            // The address lists under this screen show the saved address when it comes back
            val addressLists = parentFragmentManager.fragments.filterIsInstance<AddressListFragment>()
            addressLists.forEach { it.refreshAddresses() }

            // When the saved address is the one currently selected, the stored copy is replaced so
            // later screens see the edit.
            val userAddressId = UserPreferences.getUserAddress().id

            if (userAddressId != null && userAddressId == address.id) {
                UserPreferences.setUserAddress(address)
                updateView?.onCancel()
            }

            when (redirectMenuItem) {
                // Coming from order details, the saved address becomes the selected one, and
                // checkout continues only when a sum to pay was recorded; otherwise the user stays
                // on this screen.
                ReturnMenuTypeItem.ORDER_DETAILS -> {
                    UserPreferences.setUserAddress(address)
                    updateView?.onCancel()

                    PersonalInfoFragment.lastSumToPay
                        ?.let { sumToPay ->
                            getRouter()
                                .navigateTo(ScreenRegistry.processOrderScreen(sumToPay.toDouble()))
                        }
                }
                ReturnMenuTypeItem.ADDRESS_LIST -> getRouter().navigateBack()
                // the list this address was added from is under the search: back to it
                else -> if (addressLists.isEmpty()) getRouter().navigateTo(ScreenRegistry.addressesListScreen(redirectMenuItem))
                    else while (MainActivity.get()?.currentFragment() !is AddressListFragment && getRouter().screenStack.isNotEmpty()) getRouter().navigateBack()
            }
        }

        // The controller runs the command and reports the result through the handler callbacks set
        // above.
        val command = SendAddressCommand(address)
        foodSoulController.execute(command, handler)
    }

    companion object {
        private const val KEY_ADDRESS = "key_address"
        private const val EXTRA_REDIRECT_MENU_ITEM = "EXTRA_REDIRECT_MENU_ITEM"

        /**
         * Both values may be null: a null address gives a new-address form, and a null item takes
         * the default branch after saving.
         */
        fun newInstance(address: Address?, item: ReturnMenuTypeItem?): AddressFormFragment {
            val args = Bundle().apply {
                putParcelable(KEY_ADDRESS, address)
                putSerializable(EXTRA_REDIRECT_MENU_ITEM, item)
            }
            return AddressFormFragment().apply {
                arguments = args
            }
        }

    }
}
