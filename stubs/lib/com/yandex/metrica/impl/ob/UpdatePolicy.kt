// Stand-in for AppMetrica's billing UpdatePolicy, as billing/BillingStateListener asks it what to send.
package com.yandex.metrica.impl.ob

import com.android.billingclient.api.PurchaseHistoryRecord

interface UpdatePolicy {
    /** The purchases of [records] that [config] says are due to be sent. */
    fun getBillingInfoToUpdate(config: BillingConfig, records: List<PurchaseHistoryRecord>): List<PurchaseHistoryRecord>
}
