// Stand-in for AppMetrica's BillingInfoSender, as billing/BillingStateListener hands purchases to it.
package com.yandex.metrica.impl.ob

import com.android.billingclient.api.PurchaseHistoryRecord

interface BillingInfoSender {
    /** Sends the purchases on. */
    fun sendInfo(records: List<PurchaseHistoryRecord>)
}
