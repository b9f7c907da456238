/*
 * Checks whether the GPS provider is on. If it is off, it asks the Play services settings client
 * whether a high-accuracy request can be met, starts the system resolution dialog when the problem
 * can be fixed, and shows a toast when it cannot. checkLocationSettings is the only public entry,
 * and its failures flow to onLocationSettingsFailure. The context passed in is cast to Activity
 * for the task listeners and the resolution dialog, so it must be an Activity.
 */
package map

import android.app.Activity
import android.content.ContentValues.TAG
import android.content.Context
import android.content.IntentSender
import android.location.LocationManager
import android.util.Log
import android.widget.Toast
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.SettingsClient

class LocationSettingsHelper(context: Context) {
    private val appContext: Context = context
    /**
     * The dialog's outcome returns to the Activity with this code; nothing in this class reads it.
     */
    private val resolutionRequestCode = 1001 // Unique request code for resolving settings
    private val settingsClient: SettingsClient = LocationServices.getSettingsClient(context)
    private val locationManager: LocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val locationRequest = LocationRequest.create()
        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        .setInterval(10000) // 10 seconds interval
        .setFastestInterval(2000) // 2 seconds fastest interval
    private val settingsRequest: LocationSettingsRequest = LocationSettingsRequest.Builder().addLocationRequest(locationRequest).setAlwaysShow(true).build()

    // The entry point where the location check begins
    fun checkLocationSettings() {
        // Only the GPS provider is checked, so with GPS on the settings client is never asked,
        // even if other parts of the request are unmet.
        val isLocationEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

        if (!isLocationEnabled) {
            // Location is disabled, check location settings using Google Play services
            settingsClient.checkLocationSettings(settingsRequest)
                .addOnSuccessListener(appContext as Activity, { locationSettingsResponse ->
                    // Nothing to do when the settings are already satisfied
                })
                .addOnFailureListener(appContext as Activity, { exception ->
                    onLocationSettingsFailure(exception)
                })
        }
    }

    // Handle failures in location settings check
    private fun onLocationSettingsFailure(exception: Exception) {
        // The failure is cast to ApiException to read its status code.
        val statusCode = (exception as ApiException).statusCode

        // Status codes other than these two are ignored.
        when (statusCode) {
            LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                try {
                    // Cast to a ResolvableApiException
                    val rae = exception as ResolvableApiException
                    rae.startResolutionForResult(appContext as Activity, resolutionRequestCode)  // Prompt the user to enable location
                } catch (sendEx: IntentSender.SendIntentException) {
                    Log.i(TAG, "PendingIntent unable to execute request.")
                }
            }

            // These settings cannot be resolved by a dialog, so the user is only told in a long
            // toast and the log.
            LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                val errorMessage = "Location settings are inadequate, and cannot be fixed here. Fix in Settings."
                Log.e(TAG, errorMessage)
                Toast.makeText(appContext, errorMessage, Toast.LENGTH_LONG).show()
            }
        }
    }
}
