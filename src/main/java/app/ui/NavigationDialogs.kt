package app.ui

import app.dialog.showAttentionText
import app.dialog.showCustomDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.net.toUri
import app.analytics2.LeftMenuEvents
import app.cart.TranslatedStrings
import app.dialog2.addCancelButton
import app.dialog2.addOkButton
import app.dialog2.addTitledButton
import kz.FoodSoul.AtyrauHutorok.R

/**
 * Helper object for showing dialogs related to navigation and contact actions.
 */
object NavigationDialogs {

    /**
     * Shows a confirmation dialog for initiating a phone call.
     *
     * @param context The activity context.
     * @param phone The phone number to call.
     */
    @Throws(ActivityNotFoundException::class)
    fun callPhone(context: Context, phone: String) {
        // Uses ACTION_VIEW on a tel: URI, so no call permission is needed, unlike ACTION_CALL. If
        // no app handles tel:, startActivity throws and the analytics event after it is not
        // logged.
        context.showAttentionText(
            TranslatedStrings.getString(R.string.navigation_call) + "\n" + phone) {
            addOkButton {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("tel:$phone")
                context.startActivity(intent)
                LeftMenuEvents.onCallUsClick()
            }
            addCancelButton {}
        }
    }

    /**
     * Shows a dialog with pickup point details — route and/or call options.
     *
     * Only shows if at least lat/lon or phone is non-null.
     *
     * @param context The activity context.
     * @param routeTitle Route title.
     * @param address Pickup address for display.
     * @param lat Latitude (nullable).
     * @param lon Longitude (nullable).
     * @param phone Pickup point phone (nullable).
     * @param cancelClick Callback on cancel/dismiss.
     */
    @Throws(ActivityNotFoundException::class)
    fun showPickupDialog(
        context: Context,
        routeTitle: String,
        address: String,
        lat: Double?,
        lon: Double?,
        phone: String?,
        cancelClick: () -> Unit
    ) {
        // ✅ Only show if we have something to offer
        val hasCoordinates = lat != null && lon != null
        // Only null hides the call option. An empty phone string still counts as present and gets
        // a Call button.
        val hasPhone = phone != null
        // With neither coordinates nor a phone there is nothing to offer, so no dialog is shown
        // and cancelClick is never called.
        if (!hasCoordinates && !hasPhone) return

        // Build message with available fields
        val routeMsg = if (hasCoordinates) {
            "${TranslatedStrings.getString(R.string.address_title_short)}: $address\n"
        } else ""
        // The address line appears only together with coordinates. With just a phone, the message
        // holds the phone line alone.
        val phoneMsg = if (hasPhone) {
            "${TranslatedStrings.getString(R.string.personal_info_mobile)}: $phone"
        } else ""

        context.showCustomDialog(
            TranslatedStrings.getString(R.string.pickup_point_title),
            routeMsg + phoneMsg,
            false
        ) {
            // ✅ Build Route button (only if coordinates available)
            if (hasCoordinates) {
                addTitledButton(TranslatedStrings.getString(R.string.about_map_build_route)) {
                    // For example, lat 1.5, lon 2.5 and title "Shop" give
                    // "geo:1.5,2.5?q=1.5,2.5(Shop)". The part in parentheses is the label shown on
                    // the marker.
                    val latLng = "$lat,$lon"
                    val uri = "geo:$latLng?q=$latLng($routeTitle)"
                    val intent = Intent(Intent.ACTION_VIEW, uri.toUri())
                    context.startActivity(intent)
                    // cancelClick runs after every button, not just Cancel, so the caller learns
                    // the dialog is done whichever choice was made.
                    cancelClick()
                }
            }

            // ✅ Call button (only if phone available)
            if (hasPhone) {
                addTitledButton(TranslatedStrings.getString(R.string.general_call)) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = "tel:$phone".toUri()
                    context.startActivity(intent)
                    // The event is logged only after startActivity returns. If it throws, neither
                    // the event nor cancelClick runs.
                    LeftMenuEvents.onCallUsClick()
                    cancelClick()
                }
            }

            addCancelButton {
                cancelClick()
            }
        }
    }

    /**
     * Asks whether to build a route to the given address and opens a map on confirmation.
     */
    @Throws(ActivityNotFoundException::class)
    fun showRouteDialog(context: Context, routeTitle: String, address: String, lat: Double, lon: Double) {
        context.showAttentionText(
            TranslatedStrings.getString(R.string.navigation_route) + "\n" + address) {
            addTitledButton(TranslatedStrings.getString(R.string.general_yes)) {
                val latLng = "$lat,$lon"
                val uri = "geo:$latLng?q=$latLng($routeTitle)"
                val intent = Intent(Intent.ACTION_VIEW, uri.toUri())
                context.startActivity(intent)
            }
            addTitledButton(TranslatedStrings.getString(R.string.general_no)) {}
        }
    }
}
