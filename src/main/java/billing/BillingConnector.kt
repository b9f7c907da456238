/*
 * Connects the Play Billing client for the AppMetrica billing monitor. onBillingConfigChanged
 * stores the latest config, and each later onSessionResumed builds a new BillingClient on the UI
 * executor and starts its connection. The new client gets the config and the connector itself,
 * which supplies the executors, sender, manager and update policy through UtilsProvider.
 */
package billing

import android.content.Context

import androidx.annotation.WorkerThread

import com.android.billingclient.api.BillingClient
import com.yandex.metrica.impl.ob.BillingConfig
import com.yandex.metrica.impl.ob.UtilsProvider
import com.yandex.metrica.impl.ob.BillingMonitor
import com.yandex.metrica.impl.ob.BillingInfoManager
import com.yandex.metrica.impl.ob.BillingInfoSender
import com.yandex.metrica.impl.ob.BillingInfoStorage
import com.yandex.metrica.impl.ob.UpdatePolicy

import java.util.concurrent.Executor

import tasks.BackgroundTask

class BillingConnector(
    private val context: Context,
    private val workerExecutor: Executor,
    private val uiExecutor: Executor,
    billingInfoStorage: BillingInfoStorage,
    private val billingInfoSender: BillingInfoSender,
    private val billingInfoManager: BillingInfoManager,
    private val updatePolicy: UpdatePolicy
) : BillingMonitor, UtilsProvider {

    /**
     * This stays null until onBillingConfigChanged receives a config. While it is null,
     * onSessionResumed does nothing.
     */
    private var billingConfig: BillingConfig? = null

    @WorkerThread
    override fun onSessionResumed() {
        // The config is read once into it, so a change made while the task is queued does not
        // affect this connection.
        billingConfig?.let {
            // The method is called on a worker thread, but building and connecting the client is
            // handed to uiExecutor.
            uiExecutor.execute(object : BackgroundTask() {
                override fun runSafely() {
                    BillingClient.newBuilder(context)
                        .setListener(PurchaseListener())
                        .enablePendingPurchases()
                        .build()
                        .apply { startConnection(BillingStateListener(it, this, this@BillingConnector)) }
                }
            })
        }
    }

    @Synchronized
    override fun onBillingConfigChanged(billingConfig: BillingConfig?) {
        this.billingConfig = billingConfig
    }

    override fun getWorkerExecutor(): Executor = workerExecutor

    override fun getUiExecutor(): Executor = uiExecutor

    override fun getBillingInfoSender() = billingInfoSender

    override fun getBillingInfoManager() = billingInfoManager

    override fun getUpdatePolicy() = updatePolicy

}
