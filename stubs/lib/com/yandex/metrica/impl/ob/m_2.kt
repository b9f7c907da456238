// Stand-in for AppMetrica's BillingInfoSender (letter-named, as billing/BillingStateListener hands purchases to it).
package com.yandex.metrica.impl.ob

import com.android.billingclient.api.PurchaseHistoryRecord

interface m_2 {
    /** Sends the purchases on. */
    fun a(records: List<PurchaseHistoryRecord>)
}
