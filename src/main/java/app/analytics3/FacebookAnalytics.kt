/*
 * Forwards app events to the Facebook SDK, mapping a few known actions to its standard events and
 * sending the rest with their label and category. init reads the app id and name from analytics
 * settings and falls back to string resources looked up by name. It starts the SDK and creates the
 * logger only when an id is found. Until then every call does nothing.
 */
package app.analytics3

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.analytics.FsEvent
import app.prefs.SettingsPreferences
import com.facebook.appevents.AppEventsLogger
import app.cart.TranslatedStrings
import java.math.BigDecimal
import java.util.Currency

class FacebookAnalytics : AnalyticsTracker {
    private var initialized: Boolean = false
    private var facebookLogger: AppEventsLogger? = null

    override fun trackEvent(event: FsEvent) {
        if (!initialized) return

        val parameters = Bundle()
        // Branches are checked in order, and the first match wins; an action that matches none
        // goes to the generic else branch.
        when {
            // event_actions
            event.action == "Click add Item Food" -> {
                // A missing or non-Double price becomes 0.0, so an Int 250 is read as 0.0; the
                // currency defaults to RUB.
                val price = event.params["price"] as? Double ?: 0.0
                val currency = event.params["currency"] as? String ?: "RUB"
                parameters.putString("fb_currency", currency)
                facebookLogger?.logEvent("fb_mobile_add_to_cart", price, parameters)
            }
            event.action == "Add to Favorite" -> {
                val price = event.params["price"] as? Double ?: 0.0
                facebookLogger?.logEvent("fb_mobile_add_to_wishlist", price)
            }
            // Only a successful finish counts as a purchase; any other label falls through to the
            // generic branch.
            event.action == "Finish request order" && event.label == "Success" -> {
                val purchaseAmount = event.params["price"] as? Double ?: 0.0
                val currency = event.params["currency"] as? String ?: "RUB"
                // Currency.getInstance throws IllegalArgumentException when the code is not a
                // valid ISO 4217 currency code.
                facebookLogger?.logPurchase(BigDecimal.valueOf(purchaseAmount), Currency.getInstance(currency))
            }
            event.action == "Registered" -> {
                parameters.putString("fb_registration_method", "phone")
                facebookLogger?.logEvent("fb_mobile_complete_registration", parameters)
            }
            else -> {
                if (event.label.isNotEmpty()) {
                    parameters.putString("label", event.label)
                }
                if (event.category.isNotEmpty()) {
                    parameters.putString("category", event.category)
                }
                facebookLogger?.logEvent(event.action, parameters)
            }
        }
    }

    override fun onScreenResumed(screenName: String, activity: Activity) {
        if (!initialized) return

        // For screenName "Menu" this logs the event "Screen Menu".
        facebookLogger?.logEvent("Screen " + screenName)
    }

    override fun onScreenPaused(screenName: String, activity: Activity) {}

    override fun init(application: Application) {
        val ac = SettingsPreferences.getAnalyticsSettings()
        var facebookAppId: String? = ac?.facebook?.id

        val facebookName: String? = SettingsPreferences.getAnalyticsSettings()?.facebook?.name

        if (facebookAppId.isNullOrEmpty()) {
            // getIdentifier returns 0 when no such string resource exists, and that leaves the id
            // null.
            val resourceId = application.resources.getIdentifier("facebook_app_id", "string", application.packageName)
            facebookAppId = if (resourceId == 0) null else TranslatedStrings.getString(resourceId)
        }
        var faceboookAppName = facebookName

        if (faceboookAppName.isNullOrEmpty()) {
            val resourceId = application.resources.getIdentifier("facebook_app_name", "string", application.packageName)
            faceboookAppName = if (resourceId != 0) TranslatedStrings.getString(resourceId) else null
        }

        if (!facebookAppId.isNullOrEmpty()) {
            // Set before the SDK calls run; the app name is applied only when one was found.
            initialized = true

            com.facebook.FacebookSdk.setApplicationId(facebookAppId)
            faceboookAppName?.let { com.facebook.FacebookSdk.setApplicationName(it) }
            com.facebook.FacebookSdk.sdkInitialize(application)
            AppEventsLogger.activateApp(application)
            facebookLogger = AppEventsLogger.newLogger(application)
        }
    }
}
