// Stand-in for AppMetrica's BillingClientStateListenerImpl (billing monitor internals, not served), as billing/BillingConnector starts it.
package billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.yandex.metrica.impl.ob.BillingConfig
import com.yandex.metrica.impl.ob.UtilsProvider
import tasks.BackgroundTask

/** Once connected, reads the purchase history of both kinds and sends on what the update policy lets through. */
class BillingStateListener(
    private val config: BillingConfig,
    private val billingClient: BillingClient,
    private val utils: UtilsProvider
) : BillingClientStateListener {

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) return
        for (type in listOf(BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS)) {
            billingClient.queryPurchaseHistoryAsync(type) { result, records ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK && records != null) {
                    utils.getWorkerExecutor().execute(object : BackgroundTask() {
                        override fun runSafely() {
                            val due = utils.getUpdatePolicy().getBillingInfoToUpdate(config, records)
                            if (due.isNotEmpty()) utils.getBillingInfoSender().sendInfo(due)
                        }
                    })
                }
            }
        }
    }

    override fun onBillingServiceDisconnected() {}
}
