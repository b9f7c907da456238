// Stand-in for AppMetrica's BillingMonitor (letter-named, as the copied billing/BillingConnector implements it).
package com.yandex.metrica.impl.ob

interface k_2 {
    /** The session resumed: check purchases. */
    fun b()
    /** The billing config changed. */
    fun a(listener: i_2?)
}
