// Stand-in for AppMetrica's billing UpdatePolicy (letter-named, as billing/BillingStateListener asks it what to send).
package com.yandex.metrica.impl.ob

import com.android.billingclient.api.PurchaseHistoryRecord

interface o_2 {
    /** The purchases of [records] that [config] says are due to be sent. */
    fun a(config: i_2, records: List<PurchaseHistoryRecord>): List<PurchaseHistoryRecord>
}
