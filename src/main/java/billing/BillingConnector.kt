package billing

import android.content.Context

import androidx.annotation.WorkerThread

import com.android.billingclient.api.BillingClient
import com.yandex.metrica.impl.ob.i_2
import com.yandex.metrica.impl.ob.j_2
import com.yandex.metrica.impl.ob.k_2
import com.yandex.metrica.impl.ob.l_2
import com.yandex.metrica.impl.ob.m_2
import com.yandex.metrica.impl.ob.n_2
import com.yandex.metrica.impl.ob.o_2

import java.util.concurrent.Executor

import tasks.BackgroundTask

class BillingConnector(
    private val context: Context,
    private val workerExecutor: Executor,
    private val uiExecutor: Executor,
    billingInfoStorage: n_2,
    private val billingInfoSender: m_2,
    private val billingInfoManager: l_2,
    private val updatePolicy: o_2
) : k_2, j_2 {

    private var updateListener: i_2? = null

    @WorkerThread
    override fun b() {
        updateListener?.let {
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
    override fun a(listener: i_2?) {
        this.updateListener = listener
    }

    override fun a(): Executor = workerExecutor

    override fun c(): Executor = uiExecutor

    override fun d() = billingInfoSender

    override fun e() = billingInfoManager

    override fun f() = updatePolicy

}
