// Stand-in for AppMetrica's BillingMonitor, as billing/BillingConnector implements it.
package com.yandex.metrica.impl.ob

interface BillingMonitor {
    /** The session resumed: check purchases. */
    fun onSessionResumed()
    fun onBillingConfigChanged(billingConfig: BillingConfig?)
}
