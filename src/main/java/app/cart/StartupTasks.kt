/*
 * Runs launch-time work based on the previously installed version: it either resets the session or
 * opens the main screen and migrates stored user data for older versions.
 */
package app.cart

import com.crashlytics.CrashlyticsManager
import com.foodsoul.data.dto.textdata.TextDataModelName
import app.prefs.LocationPrefs
import app.prefs.UserPreferences
import app.util.PhoneFormatter
import controller.FoodSoulController

class StartupTasks(private val foodSoulController: FoodSoulController) {

    /**
     * A forced login only resets the session. Otherwise the main screen opens first when the flag
     * is on, or after migration when it is off; oldVersion 0 skips migration, so with the flag off
     * nothing opens. Example: oldVersion 5, flag off: phone synced, location cleared, main screen
     * opened.
     */
    fun onLaunch(oldVersion: Int, forceStartLogInScreen: Boolean) {
        if (forceStartLogInScreen) {
            foodSoulController.resetSession()
            return
        }
        if (FeatureFlags.isEnabled()) {
            openMainScreen()
        }
        if (oldVersion == 0) {
            return
        }
        if (oldVersion < 2021011400) {
            syncSenderPhone()
            LocationPrefs.instance.clear()
        }
        if (oldVersion < 2021011400 && !FeatureFlags.isEnabled()) {
            openMainScreen()
        }
    }

    /**
     * Clears a stored phone that no longer fits its format pattern; an empty phone is kept, and a
     * NullPointerException is logged, not thrown.
     */
    private fun syncSenderPhone() {
        try {
            val phone = UserPreferences.getUser().phone
            val formatId = UserPreferences.getUser().senderPhoneFormatId
            if (phone.isNullOrEmpty()) {
                return
            }
            if (TextDataValidator().isPatternMismatch(
                    TextDataModelName.SENDER_PHONE_NUMBER,
                    phone,
                    PhoneFormatter.formatPhone(formatId = formatId)
                )
            ) {
                UserPreferences.clearUserPhone()
            }
        } catch (npe: NullPointerException) {
            CrashlyticsManager.logThrowable(npe)
        }
    }

    private fun openMainScreen() {
        foodSoulController.launchMain()
    }
}
