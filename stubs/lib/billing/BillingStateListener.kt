// Stand-in for AppMetrica's BillingClientStateListenerImpl (billing monitor internals, not served), as billing/BillingConnector starts it.
package billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.yandex.metrica.impl.ob.i_2
import com.yandex.metrica.impl.ob.j_2
import tasks.BackgroundTask

/** Once connected, reads the purchase history of both kinds and sends on what the update policy lets through. */
class BillingStateListener(
    private val config: i_2,
    private val billingClient: BillingClient,
    private val utils: j_2
) : BillingClientStateListener {

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) return
        for (type in listOf(BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS)) {
            billingClient.queryPurchaseHistoryAsync(type) { result, records ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK && records != null) {
                    utils.a().execute(object : BackgroundTask() {
                        override fun runSafely() {
                            val due = utils.f().a(config, records)
                            if (due.isNotEmpty()) utils.d().a(due)
                        }
                    })
                }
            }
        }
    }

    override fun onBillingServiceDisconnected() {}
}
