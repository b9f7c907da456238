/*
 * Supplies the listener that BillingClient.Builder requires. BillingConnector gives a new instance
 * to each client it builds.
 */
package billing

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

class PurchaseListener : PurchasesUpdatedListener {

    // Обновления покупок не обрабатываются.
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
    }
}
