// Stand-in for AppMetrica's billing UtilsProvider (letter-named, as the copied billing/BillingConnector implements it).
package com.yandex.metrica.impl.ob

import java.util.concurrent.Executor

interface j_2 {
    /** Worker executor. */
    fun a(): Executor
    /** UI executor. */
    fun c(): Executor
    /** Billing info sender. */
    fun d(): m_2
    /** Billing info manager. */
    fun e(): l_2
    /** Update policy. */
    fun f(): o_2
}
