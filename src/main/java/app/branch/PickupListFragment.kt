/*
 * Lists the stored pickup addresses. Once one is chosen, it validates the basket against that
 * branch and returns to the previous screen. onResume reloads the addresses from LocationPrefs
 * every time and leaves the screen when there are none. A button in the list opens the pickup map
 * instead.
 */
package app.branch

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.BaseFragment
import app.base.BranchSelector
import app.di.AppComponent
import javax.inject.Inject
import specialoffer.SpecialOfferListener
import app.navigation.ScreenRegistry
import app.prefs.LocationPrefs
import app.dialog.getRouter
import app.offers.branch.BranchDataLoader
import app.viewbinding.PickupAddressBinding

/** PickupListFragment **/
class PickupListFragment : BaseFragment() {
    private lateinit var updateView: SpecialOfferListener
    @Inject
    lateinit var branchUseCase: BranchDataLoader
    private var presenter: BranchSelector? = null
    private var binding: PickupAddressBinding? = null

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        binding = PickupAddressBinding.inflate(inflater, group, false)
        return binding?.root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels work under the "PickupList" tag, the same tag that selectPickup is given.
        branchUseCase?.cancel("PickupList")
        binding = null
    }

    override fun onResume() {
        super.onResume()

        // Read again on every resume, so a list changed on the map screen shows up on return.
        val pickups = LocationPrefs.getPickupAddresses()
        // Both a null result and an empty list close this screen instead of showing an empty list.
        if (pickups != null && pickups.isNotEmpty()) {
            binding!!.personalView.setAddresses(pickups)
        } else {
            getRouter().navigateBack()
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        updateView = activity as SpecialOfferListener
        presenter = BranchSelector(updateView, branchUseCase, context)
        // This screen sets only a pickup callback, since it offers no districts.
        presenter?.pickupCallback = { branch ->
            basket.validateBasket(context, branch)
            Handler(Looper.getMainLooper()).postDelayed({
                getRouter().navigateBack()
            }, 100)
        }

        binding!!.personalView.setSelectAddressListener{ address ->
            presenter?.selectPickup("PickupList", address)
        }

        binding!!.personalView.setOnButtonClickListener{ view ->
            onButtonClick(view)
        }
    }

    override fun injectComponent(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    companion object {

        fun newInstance(): PickupListFragment {
            return PickupListFragment()
        }
    }

    private fun onButtonClick(view: View) {
        val router = getRouter()
        // Pushes the map screen on top of this one; returning from it triggers onResume, which
        // reloads the addresses.
        router.navigateTo(ScreenRegistry.pickUpMapScreen(true), false)
    }
}
