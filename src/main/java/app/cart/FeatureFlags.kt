package app.cart

import kz.FoodSoul.AtyrauHutorok.R

/**
 * Switches of this white-label build (string resources, "true" to switch on, as the catalogue defaults):
 * whether the app opens afresh at its main screen when it starts after an update.
 */
object FeatureFlags {

    /**
     * Anything other than exactly "true" is off, "TRUE" and empty included.
     */
    fun isEnabled(): Boolean = TranslatedStrings.getString(R.string.feature_open_main_after_update) == "true"
}
