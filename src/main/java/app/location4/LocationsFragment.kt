/*
 * Shows a country and city picker, pushes the chosen location to the server, then loads geocoding
 * protocols before sending the user on to a menu screen. On start, loadLocations fills the view
 * through showLocations. Picking a city runs checkLocationState, which either shows a delayed
 * saved-location dialog and then resetState, or goes straight to handleLocationState. That method
 * picks a branch from the view's state: most branches call sendLocationChange, whose success leads
 * to loadProtocols and finally redirectToMenu. The fields locationsResponse and sessionNotFound
 * carry state between these steps.
 */
package app.location4

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import api.command.GeocodingProtocolCommand
import api.command.GetLocationsCommand
import api.command.UnregisterAndSendStaticCommand
import app.base.ToolbarFragment
import app.callbacks.ErrorReportingResultHandler
import app.callbacks.ResultHandler
import app.di.AppComponent
import app.cart.TranslatedStrings
import app.dialog.isNullOrEmpty
import app.dialog.showAttentionMessageFor
import app.dialog2.addCancelButton
import app.dialog2.addTitledButton
import app.location3.LocationsManager
import app.prefs.GeoPref
import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import app.prefs.UserPreferences
import com.crashlytics.CrashlyticsManager
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.dto.locations.LocationViewState
import com.foodsoul.data.ws.response.GeocodingProtocolResponse
import com.foodsoul.data.ws.response.LocationsResponse
import com.foodsoul.data.ws.response.SendStaticResponse
import com.foodsoul.domain.exception.NoInternetException
import com.foodsoul.domain.exception.SessionNotFountException
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import com.foodsoul.presentation.feature.locations.view.LocationsView
import javax.inject.Inject
import kz.FoodSoul.AtyrauHutorok.R
import specialoffer.SpecialOfferListener
import app.dialog.getRouter

class LocationsFragment : ToolbarFragment() {
    @Inject
    lateinit var presenter: LocationsManager

    /**
     * Last loaded response. onStart reloads only when this is null or the view reports its
     * locations are not shown.
     */
    private var locationsResponse: LocationsResponse? = null
    /**
     * Set by casting the hosting activity in onViewCreated, which throws ClassCastException if the
     * activity does not implement SpecialOfferListener.
     */
    private var updateView: SpecialOfferListener? = null

    private var toolbar: FSToolbar? = null
    private var locationsView: LocationsView? = null

    /**
     * Becomes true after a SessionNotFountException. From then on, sendLocationChange returns at
     * once for the life of this fragment instance.
     */
    private var sessionNotFound = false

    companion object Factory {
        /**
         * Stores the menu item under the key that redirectToMenu reads back when the flow ends.
         */
        fun newInstance(menuTypeItem: MenuTypeItem) = LocationsFragment().apply {
            arguments = Bundle().apply {
                putSerializable("EXTRA_REDIRECT_MENU_ITEM", menuTypeItem)
            }
        }
    }

    /**
     * A null view state, when there is no view, falls into the else branch, so nothing is sent and
     * there is no redirect.
     */
    private fun handleLocationState() {
        when (locationsView?.getLocationsViewState()) {
            LocationViewState.FIRST_START -> {
                locationsView?.clearSelection()
                sendLocationChange()
            }
            LocationViewState.CHANGED_COUNTY -> {
                finishLocationsFlow()
                // Only a country change clears the saved phone format id, and it does so after the
                // send has been started.
                LocationPrefs.setPhoneFormatId(null)
            }
            LocationViewState.CHANGED_CITY -> { // внутри одной страны
                finishLocationsFlow()
            }
            LocationViewState.CHANGED_NOTHING -> {
                redirectToMenu()
            }
            else -> {}
        }
    }

    private fun finishLocationsFlow() {
        onLocationsFinished()
        locationsView?.clearSelection()
        sendLocationChange()
        UserPreferences.clearUserAddress()
    }

    /**
     * Both paths end in handleLocationState. The side-menu path first goes through the delayed
     * dialog and resetState.
     */
    private fun checkLocationState() {
        if (SettingsPreferences.isSideMenuEnabled()) {
            postSaveLocation()
        } else {
            handleLocationState()
        }
    }

    private fun showLocations(response: LocationsResponse) {
        // Null or empty countries show the error view, but the response is still stored and passed
        // to the view below.
        if (response.data?.countries.isNullOrEmpty()) { // если список локов невалидный, то показываем веью с ошибкой
            locationsView?.showEmptyState()
        } else {
            locationsView?.hideEmptyState()
        }
        locationsResponse = response
        locationsView?.setLocations(response)
        updateNavigation()
        locationsView?.updateLocationsData(response)
    }

    private fun redirectToMenu() {
        // Falls back to MenuTypeItem.MENU when the argument is missing or is not a MenuTypeItem.
        val menuTypeItem = arguments?.getSerializable("EXTRA_REDIRECT_MENU_ITEM") as? MenuTypeItem
        activityListener?.setCurrentItem(menuTypeItem ?: MenuTypeItem.MENU, true)
    }

    /**
     * The cache flag goes to the controller unchanged: onStart passes true, and the retry button
     * passes false.
     */
    private fun loadLocations(cache: Boolean) {
        val command = GetLocationsCommand()
        val handler = ErrorReportingResultHandler<LocationsResponse>()
        handler.progressView = locationsView
        handler.setOnError { locationsView?.showEmptyState() }
        handler.setOnSuccess { showLocations(it) }
        foodSoulController.execute(command, handler, cache)
    }

    private fun sendLocationChange() {
        if (sessionNotFound) {
            return
        }
        // The toolbar stays disabled while the request runs and is re-enabled in both the error
        // and the success handlers.
        toolbar?.isEnabled = false
        // The flag is true only when the view state is CHANGED_COUNTY.
        val command = (UnregisterAndSendStaticCommand(locationsView?.getLocationsViewState() == LocationViewState.CHANGED_COUNTY))
        val handler = ErrorReportingResultHandler<SendStaticResponse>()
        handler.progressView = locationsView
        handler.setOnError {
            if (it is NoInternetException) {
                locationsView?.showEmptyState()
            }
            // повторяем запрос один раз, затем блокируем дальнейшие попытки
            if (it is SessionNotFountException) {
                // The recursive call comes before the flag is set, so the retry passes the guard.
                // If the retry fails the same way, its own handler calls again, hits the guard and
                // stops.
                sendLocationChange()
                sessionNotFound = true
            }
            toolbar?.isEnabled = true
        }
        handler.setOnSuccess {
            // The basket is cleared only when the view asks for it, and before protocols load.
            if(locationsView?.shouldClearBasket() == true) {
                basket.clear()
            }
            loadProtocols()
            toolbar?.isEnabled = true
        }
        foodSoulController.execute(command, handler)
    }

    private fun onLocationsFinished() {
    }

    /**
     * Marks a location check as required, then continues exactly as the path without the side menu
     * does.
     */
    private fun resetState() {
        SettingsPreferences.setLocationCheckRequired()
        handleLocationState()
    }

    /**
     * Показываем диалог о сохранённой локации с задержкой
     */
    private fun postSaveLocation() {
        // The dialog is posted on the main looper with a 400 ms delay.
        val main = Handler(Looper.getMainLooper())
        main.postDelayed({
            showSavedLocationDialog()
        }, 400)
    }

    private fun showSavedLocationDialog() {
        try {
            showAttentionMessageFor(TranslatedStrings.getString(R.string.locations_saved_location), false) {
                addTitledButton(TranslatedStrings.getString(R.string.general_next)) {
                    resetState()
                }
            }
        } catch (e: IllegalArgumentException) {
            // If the dialog cannot be shown, the flow continues at once without it.
            resetState()
        }
    }

    private fun loadProtocols() {
        val command = GeocodingProtocolCommand()
        val handler = ResultHandler<GeocodingProtocolResponse>()
        // Errors are only logged, so on failure nothing navigates and the user stays on this
        // screen.
        handler.setOnError { CrashlyticsManager.logThrowable(it) }
        handler.setOnSuccess { response ->
            GeoPref.saveGeocodingData(response.protocols)
            // On success the protocols are saved, the main screen opens, and then the stored menu
            // item is selected.
            mainActivity?.openMain()
            redirectToMenu()
        }
        foodSoulController.execute(command, handler)
    }

    private fun updateNavigation() {
        // The toolbar's navigation is set up only when the view reports it has navigation.
        // Otherwise the navigation view is removed.
        if (locationsView?.hasNavigation() == true) {
            toolbar?.let { setupToolbar(it) }
        } else {
            toolbar?.navigationView = null
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {

        val view = inflater.inflate(R.layout.fragment_locations, container, false)
        // These fields are null until the view is inflated, which is why every later use is
        // null-safe.
        toolbar = view?.findViewById(R.id.locationsToolbar)
        locationsView = view?.findViewById(R.id.locationsView)


        return view
    }

    override fun onResume() {
        super.onResume()
        updateNavigation()
        mainActivity?.refreshToolbar()
    }

    override fun onStart() {
        super.onStart()
        // A null view makes the second check false, so only a missing response triggers a load
        // then.
        if (locationsResponse == null || locationsView?.isLocationsShown() == false) {
            loadLocations(true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateView = activity as SpecialOfferListener
        toolbar?.setNavigationClickListener { getRouter().navigateBack() }
        updateNavigation()
        // Selecting a city displays it and then starts the save flow.
        locationsView?.setOnCitySelected {
            locationsView?.showCity(it)
            checkLocationState()
        }
        locationsView?.setOnCountrySelected { text ->
            showAttentionMessageFor(text, false) {
                addCancelButton { /* do nothing */ }
            }
        }
        locationsView?.setOnRetryClick {
            loadLocations(false)
        }
    }

    override fun injectComponent(appComponent: AppComponent) {
        appComponent.inject(this)
    }
}
