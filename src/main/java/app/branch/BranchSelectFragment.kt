/*
 * Shows a map of pickup addresses and delivery districts, and turns the user's choice into a
 * selected branch. The map view reports taps through two listeners, and both pass the choice to a
 * BranchSelector. That selector's pickup and district callbacks validate the basket against the
 * chosen branch and open the menu screen. A district tapped on a polygon first goes through a
 * confirmation dialog showing its name and delivery hours; one chosen from a popup is applied at
 * once. Which layers appear comes from two booleans that newInstance stores in the arguments.
 */
package app.branch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.BaseFragment
import app.base.BranchSelector
import com.foodsoul.data.dto.delivery.TimePeriod
import app.cart.DeliveryRules
import app.di.AppComponent
import app.dialog2.addButton
import javax.inject.Inject
import kz.FoodSoul.AtyrauHutorok.R
import specialoffer.SpecialOfferListener
import app.navigation.ScreenRegistry
import app.dialog.getRouter
import app.offers.branch.BranchDataLoader
import app.cart.TranslatedStrings
import app.dialog.showTitledDialogFor
import app.viewbinding.BranchAddressesMapBinding

/** BranchSelectFragment **/
class BranchSelectFragment : BaseFragment() {
    /**
     * Taken from the host activity in onViewCreated, so the activity has to implement
     * SpecialOfferListener or the cast throws.
     */
    private lateinit var updateView: SpecialOfferListener
    @Inject
    lateinit var branchUseCase: BranchDataLoader
    /**
     * Created again on each onViewCreated and holds the two callbacks that react to a confirmed
     * selection.
     */
    private var presenter: BranchSelector? = null

    private var binding: BranchAddressesMapBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?
    ): View? {
        binding = BranchAddressesMapBinding.inflate(inflater, group, false)
        return binding?.root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels work under the "PickupList" tag, the same tag that selectPickup and
        // selectDistrict receive below.
        branchUseCase?.cancel("PickupList")
        binding = null
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        updateView = activity  as SpecialOfferListener
        // Ties the map view to the fragment's view lifecycle, so it follows the view rather than
        // the fragment instance.
        viewLifecycleOwner.lifecycle.addObserver(binding!!.map.lifecycleObserver)

        // A missing argument or missing bundle counts as false.
        val mShowPickups =  arguments?.getBoolean(SHOW_PICKUPS) == true
        val mShowDistricts =  arguments?.getBoolean(SHOW_DISTRICTS) == true

        presenter = BranchSelector(updateView, branchUseCase, context)
        // Both callbacks validate the basket for the new branch before leaving, so the menu opens
        // with a basket already checked against that branch.
        presenter?.pickupCallback = { branch ->
            basket.validateBasket(context, branch)
            getRouter().navigateTo(ScreenRegistry.menuScreen())
        }

        presenter?.districtCallback = { branch ->
            basket.validateBasket(context, branch)
            getRouter().navigateTo(ScreenRegistry.menuScreen())
        }


        binding!!.map.setSelectAddressListener{ address ->
            presenter?.selectPickup("PickupList", address)
        }

        // Only "FROM_POLYGON" and "FROM_POPUP" lead to a selection; any other type is ignored.
        binding!!.map.setSelectDistrictListener{ district, type ->
            // A tap on the map polygon asks for confirmation first
            if (type == "FROM_POLYGON") {
                var text = district.name
                // For a district named "North", an all-day period gives "North", a new line, then
                // the 24/7 text. A day off gives the day-off text in that place. Otherwise the
                // text is the period followed by a comma, then either the "we deliver" or the "we
                // do not deliver" string, chosen by isOpen.
                val dayPeriod: TimePeriod = DeliveryRules.getDeliveryPeriod(time = district.workTime)
                val isOpen: Boolean = DeliveryRules.isOpenAt(district.workTime)
                when {
                    dayPeriod.isAllDay -> {
                        text += """
                    
                    ${TranslatedStrings.getString(R.string.location_we_deliver_24_7)}
                    """.trimIndent()
                    }
                    dayPeriod.isDayOff -> {
                        text += """
                    
                    ${TranslatedStrings.getString(R.string.about_day_off)}
                    """.trimIndent()
                    }
                    else -> {
                        text += """
                    
                    $dayPeriod, 
                    """.trimIndent()

                        if (isOpen && !dayPeriod.isDayOff) {
                            text += TranslatedStrings.getString(R.string.location_we_deliver)
                        } else if (!isOpen && !dayPeriod.isDayOff) {
                            text += TranslatedStrings.getString(R.string.location_we_not_deliver)
                        }
                    }
                }
                val dialogTitle = getString(R.string.confirm_selection)
                // Only the yes button applies the district; the no button just closes the dialog.
                showTitledDialogFor(dialogTitle, text) {
                    addButton(R.string.general_yes) {
                        presenter?.selectDistrict("PickupList", district)
                    }
                    addButton(R.string.general_no) {
                    }
                }

            }else  if (type == "FROM_POPUP") {
                presenter?.selectDistrict("PickupList", district)
            }
        }

        // Called after every listener above is set.
        binding!!.map.setup(mShowPickups, mShowDistricts)
    }

    override fun injectComponent(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    companion object {
        private const val SHOW_PICKUPS = "SHOW_PICKUPS"
        private const val SHOW_DISTRICTS = "SHOW_DISTRICTS"

        /**
         * Both flags travel in the arguments Bundle, so they are read again when the system
         * recreates the fragment.
         */
        fun newInstance(showPickups:Boolean, showDistricts:Boolean): BranchSelectFragment {
            val bundle = Bundle()
            bundle.putBoolean(SHOW_PICKUPS, showPickups)
            bundle.putBoolean(SHOW_DISTRICTS, showDistricts)
            val fragment = BranchSelectFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
