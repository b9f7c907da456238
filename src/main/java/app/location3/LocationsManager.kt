/*
 * Fetches country, city and pickup data through FoodSoulController and stores it in LocationPrefs.
 * It then re-selects the saved country, city, district and pickup address from the fresh objects.
 * Selections cascade: a changed or cleared city empties the basket and clears the district and
 * pickup address, and a cleared district also clears the saved user address. The loading flag
 * stops overlapping requests. Registered callbacks report city changes, selection changes,
 * finished loads and incomplete results. Outside code enters only through the setters and the two
 * action methods.
 */
package app.location3

import api.command.GetLocationsCommand
import app.basket.CartManager
import app.callbacks.ResultHandler
import app.cart.TokenSender
import app.prefs.GeoPref
import app.prefs.LocationPrefs
import app.prefs.UserPreferences
import app.ui.AppExecutors
import app.ui.GeoMapUtils
import com.crashlytics.CrashlyticsManager
import com.foodsoul.data.dto.BaseBranch
import com.foodsoul.data.dto.locations.City
import com.foodsoul.data.dto.locations.Country
import com.foodsoul.data.dto.locations.District
import com.foodsoul.data.dto.pickup.PickupAddress
import com.foodsoul.data.ws.response.LocationsResponse
import controller.FoodSoulController

class LocationsManager(private val foodSoulController: FoodSoulController, private val appExecutors: AppExecutors, private val basket: CartManager) {

    companion object {
        private const val ACTION_UPDATE_LOCATIONS: String = "ACTION_UPDATE_LOCATIONS"
        private const val ACTION_UPDATE_STATISTIC: String = "ACTION_UPDATE_STATISTIC"
    }

    private var onLocationsLoaded: (() -> Unit)? = null
    private var onLocationsResult: ((Boolean) -> Unit)? = null
    private var onCityChanged: (() -> Unit)? = null
    private var onSelectionChanged: (() -> Unit)? = null
    /**
     * True from when a request starts until either result handler runs.
     */
    private var loading: Boolean = false

    private fun handleAction(action: String) {
        if (ACTION_UPDATE_LOCATIONS == action) {
            updateLocations()
        } else if (ACTION_UPDATE_STATISTIC == action) {
            updateStatistic()
        }
    }

    private fun selectCity(city: City?, clearLocations: Boolean) {
        // Clearing or passing null always counts as a change. Otherwise the stored city is
        // compared by name and by id, before it is overwritten. For example, stored id 5 named "A"
        // and new id 5 named "A" means no change, so the basket is kept.
        var isCityChanged = clearLocations || city == null
        if (!isCityChanged) {
            val currentCity: City? = LocationPrefs.getCity()
            isCityChanged =
                currentCity?.name != city?.name || currentCity == null || currentCity.id != city?.id
        }
        LocationPrefs.setCity(city)
        // This fires on every call, even when the city did not change.
        onCityChanged?.invoke()
        if (isCityChanged) {
            basket.clear()
            selectPickupAddress(null)
            selectDistrict(null)
        }
    }

    /**
     * The city below is only cleared when clearLocations is true.
     */
    private fun selectCountry(country: Country?, clearLocations: Boolean) {
        LocationPrefs.setCountry(country)
        if (clearLocations) {
            selectCity(null, true)
        }
    }

    private fun selectDistrict(district: District?) {
        // Checks the branch currently selected in LocationPrefs before the new district is saved.
        resetBranchIfChanged(district)
        LocationPrefs.setDistrict(district)
        // A null district clears the saved user address and returns without firing
        // onSelectionChanged. Otherwise the address is cleared only if it has coordinates that
        // GeoMapUtils does not place inside the new district.
        if (district == null) {
            UserPreferences.clearUserAddress()
            return
        } else {
            val coords = UserPreferences.getUserAddress().geoCoords
            if (coords != null && GeoMapUtils.findDistrict(coords, mutableListOf(district)) == null) {
                UserPreferences.clearUserAddress()
            }
        }
        onSelectionChanged?.invoke()
    }

    private fun selectPickupAddress(pickupAddress: PickupAddress?) {
        resetBranchIfChanged(pickupAddress)
        LocationPrefs.setPickupAddress(pickupAddress)
        // A null address is stored but does not notify.
        if (pickupAddress == null) return
        onSelectionChanged?.invoke()
    }

    private fun applyLocations(response: LocationsResponse) {
        val locationData = response.data
        val countries = locationData?.countries
        val phoneFormats = locationData?.phoneFormats

        // With missing or empty countries, nothing is stored and no callback fires, so the old
        // selection stays as it was.
        if (countries == null || countries.isEmpty()) return

        LocationPrefs.setCountries(countries)
        LocationPrefs.setPhoneFormats(phoneFormats)

        // Whether any city offers delivery districts or pickup addresses
        var hasLocations = false
        for (country in countries) {
            val cities = country.cityList
            if (cities == null || cities.isEmpty()) continue
            for (city in cities) {
                val districts = city.districts
                val pickupAddresses = city.pickupAddresses
                // A city with neither districts nor pickup addresses does not count, and the scan
                // moves to the next city.
                if (districts == null || districts.isEmpty()) {
                    if (pickupAddresses == null || pickupAddresses.isEmpty()) continue
                    hasLocations = true
                    break
                } else {
                    hasLocations = true
                    break
                }
            }
            if (hasLocations) break
        }

        var countrySelected = false
        var citySelected = false
        var districtSelected = false

        var addressSelected = false

        // Restore the saved country, city, district and pickup address from the new data
        for (country in countries) {
            // Countries are matched by name; cities, districts and pickup addresses are matched by
            // id. selectCity still compares names, so a city with the same id but a new name is
            // treated as changed. In that case it clears the district and pickup address, and the
            // district loop below is skipped.
            if (country.name == LocationPrefs.getCountry()?.name) {
                selectCountry(country, false)
                val cities = country.cityList
                for (city in cities ?: emptyList()) {
                    if (LocationPrefs.getCity()?.id == city.id) {
                        selectCity(city, false)
                        if (LocationPrefs.getDistrict() != null) {
                            for (district in (city.districts ?: emptyList())) {
                                if (LocationPrefs.getDistrict()?.id == district.id) {
                                    selectDistrict(district)
                                    districtSelected = true
                                    break
                                }
                            }
                        }
                        if (LocationPrefs.getPickupAddress() != null) {
                            for (pickupAddress in (city.pickupAddresses ?: emptyList())) {
                                if (LocationPrefs.getPickupAddress()?.id == pickupAddress.id) {
                                    selectPickupAddress(pickupAddress)
                                    addressSelected = true
                                    break
                                }
                            }
                        }
                        citySelected = true
                        break
                    }
                }
                // The country counts as selected once its name matches, even if no city matched.
                countrySelected = true
                break
            }
        }

        // Fallbacks cascade. An unmatched country clears the country, the city and everything
        // below. An unmatched city clears the city and below. If neither the district nor the
        // address matched, both are cleared.
        if (!countrySelected) {
            selectCountry(null, true)
        } else if (!citySelected) {
            selectCity(null, true)
        } else if (!districtSelected && !addressSelected) {
            selectDistrict(null)
            selectPickupAddress(null)
        }

        onLocationsLoaded?.invoke()
        // onLocationsResult runs only when the country or city was not restored, or when no city
        // offers any location. It receives hasLocations.
        if (!countrySelected || !citySelected || !hasLocations) {
            onLocationsResult?.invoke(hasLocations)
        }
    }

    private fun updateLocations() {
        // A refresh happens only when a country, a city and a selected branch already exist.
        if (LocationPrefs.getCountry() == null || LocationPrefs.getCity() == null) return
        val branch = LocationPrefs.getSelectedBranch()
        if (branch == null) return
        requestLocations()
    }

    private fun resetBranchIfChanged(baseBranch: BaseBranch?) {
        // A null branch is ignored. Geocoding data is cleared unless the new branch id equals the
        // selected one.
        if (baseBranch == null) return
        val currentBranch = LocationPrefs.getSelectedBranch()
        if (currentBranch != null && baseBranch.branchId == currentBranch.branchId) return
        GeoPref.saveGeocodingData(null)
    }

    private fun requestLocations() {
        // Both handlers reset loading. A response marked isError is not applied, but it still ends
        // the load.
        if (loading) return
        loading = true
        val command = GetLocationsCommand()
        val resultHandler: ResultHandler<LocationsResponse> = ResultHandler()
        resultHandler.setOnError {
            CrashlyticsManager.logThrowable(it)
            loading = false
        }
        resultHandler.setOnSuccess { locationsResponse: LocationsResponse ->
            if (!locationsResponse.isError) {
                applyLocations(locationsResponse)
            }
            loading = false
        }
        foodSoulController.execute(command, resultHandler)
    }

    private fun updateStatistic() {
        // A new TokenSender is created for each request.
        TokenSender(foodSoulController, appExecutors).requestToken()
    }

    fun setOnSelectionChanged(onSelectionChanged: (() -> Unit)?) {
        this.onSelectionChanged = onSelectionChanged
    }

    fun setOnLocationsResult(onLocationsResult: ((Boolean) -> Unit)?) {
        this.onLocationsResult = onLocationsResult
    }

    fun setOnCityChanged(onCityChanged: (() -> Unit)?) {
        this.onCityChanged = onCityChanged
    }

    fun setOnLocationsLoaded(onLocationsLoaded: (() -> Unit)?) {
        this.onLocationsLoaded = onLocationsLoaded
    }

    /**
     * Public entry points that route through handleAction.
     */
    fun onUpdateLocationsAction() {
        handleAction(ACTION_UPDATE_LOCATIONS)
    }

    fun onUpdateStatisticAction() {
        handleAction(ACTION_UPDATE_STATISTIC)
    }
}
