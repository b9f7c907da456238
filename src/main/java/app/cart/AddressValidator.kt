package app.cart

import android.content.Context
import app.dialog.showAttentionResource
import app.dialog2.addOkButton
import app.locations.DistrictLocator
import app.navigation.ScreenRegistry
import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import app.prefs.UserPreferences
import com.foodsoul.data.dto.ReturnMenuTypeItem
import kz.FoodSoul.AtyrauHutorok.R
import app.dialog.getRouter

/**
 * Validates the selected delivery address or pickup point.
 */
object AddressValidator {

    /**
     * Clears the user address when the district check fails in district mode,
     * otherwise runs the pickup check.
     */
    private fun syncSelection() {
        if (LocationPrefs.isDistrictSelected()) {
            if (!LocationPrefs.checkDistrict()) {
                UserPreferences.clearUserAddress()
            }
        } else {
            LocationPrefs.canUsePickup()
        }
    }

    /**
     * Validates address and shows navigation dialog if invalid.
     *
     * @param isAutoCheck If true, a complete address is required even outside geolocation mode.
     * @param returnDataItem Menu section item passed to the address list screen.
     * @return true if the address or pickup point is valid.
     */
    fun checkAddress(
        context: Context,
        isAutoCheck: Boolean = false,
        returnDataItem: ReturnMenuTypeItem? = null,
    ): Boolean {
        // The selection is synced first, so a district that fails the check has already cleared
        // the address before its completeness is read below.
        syncSelection()

        return if (LocationPrefs.isDistrictSelected()) {
            val hasDistrict = LocationPrefs.getDistrict() != null

            // In geolocation mode, or on an auto check, both a complete address and a district are
            // required. Otherwise a district alone is enough.
            if (SettingsPreferences.isGeolocationMode() || isAutoCheck) {
                val complete = UserPreferences.getUserAddress().isComplete()
                when {
                    complete && hasDistrict -> true
                    // Complete address but no district selected: reset the address
                    complete && !hasDistrict -> {
                        // The address is cleared before the dialog opens, so a later check will
                        // not accept it again.
                        UserPreferences.clearUserAddress()
                        showIncompleteAddress(context, returnDataItem)
                        false
                    }
                    else -> {
                        showIncompleteAddress(context, returnDataItem)
                        false
                    }
                }
            } else {
                if (hasDistrict) {
                    true
                } else {
                    showDistrictNotSelected(context)
                    false
                }
            }
        } else {
            // In pickup mode only a pickup point is checked, and isAutoCheck and returnDataItem
            // have no effect.
            if (LocationPrefs.getPickupAddress() != null) {
                true
            } else {
                showPickupNotSelected(context)
                false
            }
        }
    }

    private fun showIncompleteAddress(context: Context, returnDataItem: ReturnMenuTypeItem?) {
        context.showAttentionResource(R.string.address_is_not_complete) {
            addOkButton {
                // Navigation happens only when the user presses OK. Closing the dialog any other
                // way leaves the user where they are.
                getRouter().navigateTo(
                    ScreenRegistry.addressesListScreen(returnBranch = returnDataItem),
                    replace = false,
                )
            }
        }
    }

    private fun showDistrictNotSelected(context: Context) {
        context.showAttentionResource(R.string.district_not_selected) {
            addOkButton {
                val city = LocationPrefs.getCity()
                val districts = city?.districts

                // With no city or no districts this is an empty list, and the screen still opens.
                val locations = ArrayList(districts?.map { DistrictLocator.toLocationModel(it) } ?: emptyList())
                // The map is enabled only if some district has polygon coordinates
                val polygonsAvailable = districts?.any { it.polygons?.coordinates != null } ?: false

                // The chosen district comes back under "REQUEST_DISTRICT", so the receiving side
                // must listen on that same key.
                getRouter().navigateTo(
                    ScreenRegistry.locationListScreen(
                        title = TranslatedStrings.getString(R.string.location_districts),
                        list = locations,
                        requestKey = "REQUEST_DISTRICT",
                        isHeader = true,
                        fromWeb = polygonsAvailable,
                    ),
                    replace = false,
                )
            }
        }
    }

    private fun showPickupNotSelected(context: Context) {
        context.showAttentionResource(R.string.pickup_not_selected) {
            addOkButton {
                getRouter().navigateTo(ScreenRegistry.pickUpScreen(), replace = false)
            }
        }
    }
}
