/*
 * When invoked, opens the address list if settings are in geolocation mode, otherwise shows the
 * district dialog with false.
 */
package app.offers

import app.prefs.SettingsPreferences

class OfferStateApplier(private val menuFragment: MenuFragment) :
    Function0<Unit> {
    override fun invoke() {
        when {
            SettingsPreferences.isGeolocationMode() ->
                menuFragment.openAddressList()
            else ->
                menuFragment.showDistrictDialog(false)
        }
    }
}
