// Stand-in for AppMetrica's billing UtilsProvider, as billing/BillingConnector implements it.
package com.yandex.metrica.impl.ob

import java.util.concurrent.Executor

interface UtilsProvider {
    fun getWorkerExecutor(): Executor
    fun getUiExecutor(): Executor
    fun getBillingInfoSender(): BillingInfoSender
    fun getBillingInfoManager(): BillingInfoManager
    fun getUpdatePolicy(): UpdatePolicy
}
