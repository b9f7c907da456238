/*
 * Holds a BillingClient together with a Handler and a mutable set of listeners.
 */
package billing

import android.os.Handler
import android.os.Looper

import com.android.billingclient.api.BillingClient

class BillingClientHolder @JvmOverloads constructor(
    private val billingClient: BillingClient,
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
) {
    private val listeners = mutableSetOf<Any>()
}
