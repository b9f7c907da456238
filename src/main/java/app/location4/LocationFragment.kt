/*
 * Shows a searchable list of locations and returns the chosen one to the screen that opened it,
 * through a request key. newInstance puts the settings into arguments and copies the locations
 * into a shared static list, which onViewCreated reads. If that list is empty, only the toolbar is
 * set up. A selection either goes through BranchSelector to update the district, which sends true,
 * or sends the location id directly. Both paths then navigate back.
 */
package app.location4

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.BaseFragment
import app.base.BranchSelector
import app.di.AppComponent
import app.dialog.ResourceStrings
import app.dialog.makeInvisible
import app.dialog.resolveThemeColor
import app.dialog.show
import app.locations.DistrictLocator
import app.navigation.sendResult
import app.offers.branch.BranchDataLoader
import app.prefs.LocationPrefs
import app.toolbar.BackToolbarItem
import app.toolbar.ToolbarIconButton
import app.viewbinding.LocationListBinding
import com.foodsoul.data.dto.locations.District
import com.foodsoul.data.dto.locations.LocationModel
import javax.inject.Inject
import kz.FoodSoul.AtyrauHutorok.R
import specialoffer.SpecialOfferListener
import app.dialog.getRouter

class LocationFragment : BaseFragment() {

    private lateinit var specialOfferListener: SpecialOfferListener

    private var _binding: LocationListBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView; any access outside that span throws
     * because of the !! check.
     */
    private val binding: LocationListBinding
        get() = _binding!!

    private var branchSelector: BranchSelector? = null

    @Inject
    lateinit var branchUseCase: BranchDataLoader

    override fun injectComponent(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = LocationListBinding.inflate(inflater, container, false)
        return binding.getRoot()
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Uses the same tag that handleLocationSelected passes to selectDistrict, so a pending
        // district load is cancelled along with the view.
        branchUseCase.cancel("location_list")
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The hosting activity must implement SpecialOfferListener, or this cast throws
        // ClassCastException.
        specialOfferListener = activity as SpecialOfferListener
        binding.toolbar.setTitle(
            arguments?.getString(
                "location_title"
            ) ?: ""
        )
        binding.toolbar.navigationView = BackToolbarItem(context).apply {
            setColor(context.resolveThemeColor(R.attr.colorToolbarIcon))
        }
        binding.toolbar.setNavigationClickListener { getRouter().navigateBack() }
        val currentLocations = cachedLocations
        // The list can be empty, for example when null was passed to newInstance or a selection
        // has already cleared it; then the list view and search button are never set up.
        if (currentLocations.isEmpty()) {
            return
        }
        val selector = BranchSelector(specialOfferListener, branchUseCase, context)
        branchSelector = selector
        selector.districtCallback = { branchData ->
            basket.validateBasket(context, branchData)
            // The district is stored: the screen that asked learns it succeeded
            arguments?.getString("location_key")?.let { key -> sendResult(key, true) }
            getRouter().navigateBack()
        }
        binding.listView.setShowMap(arguments?.getBoolean("show_map") == true)
        binding.listView.setLocations(currentLocations)
        binding.listView.setOnLocationSelectedListener({ this.handleLocationSelected(it) })
        binding.listView.setup()
        // While the search field is visible, the toolbar is hidden so the two do not overlap.
        binding.listView.setOnSearchVisibilityListener { visible ->
            if (visible) {
                binding.toolbar.makeInvisible()
            } else {
                binding.toolbar.show()
            }
        }
        binding.toolbar
            .addButton(ToolbarIconButton().apply {
                setIcon(R.drawable.ic_action_search)
                wordRes = R.string.general_search
                onClick = { binding.listView.setSearchVisible(true) }
            })
    }

    private fun handleLocationSelected(locationId: String?) {
        // The shared list is emptied on every selection, including the early-return case below.
        cachedLocations.clear()
        val key = arguments?.getString("location_key")
        // Without an id or a request key there is nothing to report, so the screen just closes.
        if (locationId == null || key == null) {
            getRouter().navigateBack()
            return
        }
        if (arguments?.getBoolean("update_district") == true) {
            val districtModel: District? = DistrictLocator.findDistrictById(
                locationId,
                LocationPrefs.getCity()?.districts
            )
            // If no district of the stored city matches the id, the code falls through and sends
            // the raw id. Otherwise the result comes later from districtCallback.
            if (districtModel != null) {
                branchSelector?.selectDistrict("location_list", districtModel)
                return
            }
        }
        // This path sends a String, while the district path sends a Boolean under the same key, so
        // the caller must handle both types.
        sendResult(key, locationId)
        getRouter().navigateBack()
    }

    companion object {
        // Locations handed over to the next created fragment
        private val cachedLocations: MutableList<LocationModel> = ArrayList()

        fun newInstance(
            title: String,
            locations: ArrayList<LocationModel>?,
            requestKey: String,
            checkDistricts: Boolean,
            showMap: Boolean
        ): LocationFragment {
            val args = Bundle()
            args.putString("location_title", title)
            args.putString("location_key", requestKey)
            args.putBoolean("update_district", checkDistricts)
            args.putBoolean("show_map", showMap)
            // Cleared first so entries from an earlier call never remain; a null list leaves it
            // empty.
            cachedLocations.clear()
            if (locations != null) {
                cachedLocations.addAll(locations)
            }
            val fragment = LocationFragment()
            fragment.setArguments(args)
            return fragment
        }
    }
}
