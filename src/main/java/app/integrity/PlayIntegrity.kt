/*
 * Runs a Play Integrity check and reports the outcome through one shared callback that takes a
 * token or an error message. startIntegrityCheck first checks that Google Play services are
 * available. requestIntegrityToken then builds a Base64-encoded, time-stamped nonce and asks the
 * integrity manager for a token. On success TokenCallback passes the token on; on failure
 * onTokenError shows a toast for listed API status codes and passes the exception message. Set the
 * callback before starting the check, because a null callback silently drops every result.
 */
package app.integrity

import android.content.ContentValues
import android.content.Context
import android.util.Base64
import android.util.Log
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.IntegrityTokenRequest
import com.google.android.play.core.integrity.IntegrityTokenResponse

object PlayIntegrity {

    /**
     * Shared by every check in the process. Success calls pass (token, null) and failure calls
     * pass (null, message).
     */
    private var callback:((String?, String?)-> Unit)? = null

    /**
     * Maps an ApiException status code to a toast, and codes outside the listed values show
     * nothing. The cast requires an ApiException, which onTokenError checks before calling.
     */
    private fun handleApiException(e: Exception,context: Context) {
        val apiException = e as ApiException
        when (apiException.statusCode) {
            -100 -> showToast("Unknown internal error.",context)

            -13 -> showToast("Nonce is not encoded as a base64 web-safe no-wrap string.",context)
            -12 -> showToast("Unknown internal Google server error.",context)
            -11 -> showToast("Nonce length is too long.",context)
            -10 -> showToast("Nonce length is too short.",context)
            -9 -> showToast("Binding to the service in the Play Store has failed.\n\nThis can be " + "due to having an old Play Store version installed on the device.",context)
            -8 -> showToast("The calling app is making too many requests to the API and hence is " + "throttled",context)
            -7 -> showToast("The calling app UID (user id) does not match the one from Package Manager",context)
            -6 -> showToast("Play Services is not available or version is too old.\nTry updating Google Play Services.",context)
            -5 -> showToast("The calling app is not installed.\n\nThis shouldn't happen",context)
            -4 -> showToast("No Play Store account is found on device.\n\n" + "Try logging into Play Store.",context)
            -3 -> showToast("No available network is found.\n\nPlease check your connection.",context)
            -2 -> showToast("No Play Store app is found on device or not official version is " +
                    "installed.\nThis app can't work without Play Store.",context)
            -1 -> showToast("Integrity API is not available.\n\n" +
                    "The Play Store version might be old, try updating it.",context)
            0 -> showToast("No error has occurred.\n",context)
        }
    }

    private fun requestIntegrityToken(context: Context) {
        // The current time in milliseconds makes each nonce differ. For example, a 13-digit
        // timestamp gives a 34-byte string, which encodes to 48 Base64 characters including
        // padding.
        val nonce = "Play Integrity Data: ${System.currentTimeMillis()}"
        val integrityManager = IntegrityManagerFactory.create(context);
        integrityManager.requestIntegrityToken(
            IntegrityTokenRequest.builder().setNonce(encodeNonce(nonce))
                .setCloudProjectNumber(806370255849L)
                .build()
        )
            .addOnSuccessListener { p0 ->
            invokeCallback(TokenCallback,p0) }
            .addOnFailureListener { exception ->
                onTokenError(context, exception)
            };
    }

    /**
     * Logs the failure and shows a toast only for ApiException, then hands the message to the
     * callback. The message may be null, so the callback can receive two nulls.
     */
    private fun onTokenError(context: Context, ecx: Exception) {
        Log.d(ContentValues.TAG, "API Error, see Android UI for error message")
        if (ecx is ApiException) {
            handleApiException(ecx,context)
            Log.e("PlayIntegrity log_: ", ecx.message.toString())
        } else {
            Log.e("PlayIntegrity log_: ", ecx.message.toString())
        }
        callback?.invoke(null,ecx.message)
    }

    /**
     * The second argument is the minimum required Play services version. Any result other than
     * SUCCESS reports an error and skips the token request entirely.
     */
    fun startIntegrityCheck(context: Context) {
        val apiAvailability = GoogleApiAvailability.getInstance()
        val resultCode = apiAvailability.isGooglePlayServicesAvailable(
            context,
            13000000
        )
        if (resultCode != ConnectionResult.SUCCESS) {
            val errMessage = "Google Play Services are not available"
            callback?.invoke(null,errMessage)
        } else {
            requestIntegrityToken(context)
        }
    }

    /**
     * Encodes UTF-8 bytes as web-safe Base64 on a single line. Padding is kept because NO_PADDING
     * is not set.
     */
    private fun encodeBase64(text: String): String {
        val data = text.toByteArray(charset("UTF-8"))
        val encodedNonce = android.util.Base64.encodeToString(
            data, 
            Base64.URL_SAFE or Base64.NO_WRAP
        )
        return encodedNonce
    }

    private fun encodeNonce(nonce: String): String {
        return encodeBase64(nonce)
    }


    /**
     * Success handler that forwards the token with a null error. If no callback is set, it only
     * logs.
     */
    private object TokenCallback : (IntegrityTokenResponse) -> Unit {
        override fun invoke(resp: IntegrityTokenResponse) {
            val token = resp.token()
            Log.d("PlayIntegrity log_: ", "Integrity token received")
            callback?.invoke(token,null)
        }
    }

    /**
     * Only invokes the handler with the response and adds no behavior of its own.
     */
    private fun invokeCallback(callbackInterface: (IntegrityTokenResponse) -> Unit, response: IntegrityTokenResponse) {
        callbackInterface.invoke(response)
    }

    private fun showToast(message: String,context: Context) {
        android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show()
    }

    fun getCallback(): ((String?, String?) -> Unit)? {
        return callback
    }

    /**
     * Replacing the callback also affects requests already in flight, because the handlers read
     * the field when they fire.
     */
    fun setCallback(callback: ((String?, String?) -> Unit)?) {
        this.callback = callback
    }
}
