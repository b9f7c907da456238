/*
 * Polls one order's location on the main looper and passes parsed coordinates to a listener.
 * setOrderId starts polling. Each poll sends an OrderLocationCommand through FoodSoulController.
 */
package app.location

import android.content.Context
import android.os.Handler
import android.os.Looper
import api.command.OrderLocationCommand
import app.callbacks.ResultHandler
import com.foodsoul.data.ws.response.OrderLocationResponse
import com.foodsoul.domain.App
import controller.FoodSoulController
import javax.inject.Inject

class LocationTrackerImpl : OrderLocationTracker {

    lateinit var context: Context

    @Inject
    lateinit var foodSoulController: FoodSoulController

    init {
        // Injection runs here, so foodSoulController is set before any call can reach it.
        App.instance.appComponent.inject(this)
    }

    private var listener: LocationCallback? = null

    private var orderId: String? = null

    private val handler = Handler(Looper.getMainLooper())

    private var tracking = false

    /**
     * Counts polls that ran with no listener, and stops tracking after the third in a row.
     */
    private var retryCount = 0

    // Polls the order location every 5 seconds
    private val pollRunnable: Runnable = object : Runnable {
        override fun run() {

            requestLocation()

            // requestLocation may call stopTracking, and this check then keeps the poll from
            // rescheduling.
            if (tracking) handler.postDelayed(this, 5000)

        }
    }

    private fun requestLocation() {

        // With no order id, the poll sends nothing and counts no retry, but polling goes on.
        val command = OrderLocationCommand(orderId ?: return)

        if (listener == null) {
            retryCount++
        }

        if (retryCount > 2) {

            stopTracking()

            retryCount = 0

            return
        }

        // A listener resets the count, so only polls in a row without one add up.
        if (listener != null) retryCount = 0

        // This local handler collects the result and is not the main-looper handler.
        val handler = ResultHandler<OrderLocationResponse>().apply {

            setOnSuccess {
                val latitude = it.data?.latitude?.toDoubleOrNull()
                val longitude = it.data?.longitude?.toDoubleOrNull()
                // If either value is missing or does not parse, the callback is skipped.
                if (latitude != null && longitude != null) {
                    listener?.onLocation(latitude to longitude)
                }
            }

        }

        foodSoulController[command, handler]

    }

    override fun setTracking(force: Boolean) {

        if (tracking && !force) {
            return
        }

        // Clears any pending poll and cancels the controller's requests, so only one poll loop
        // stays queued.
        stopTracking()

        handler.post(pollRunnable)

        tracking = true

    }

    override fun stopTracking() {

        handler.removeCallbacks(pollRunnable)

        foodSoulController.cancelRequests()

        tracking = false

    }

    override fun setOrderId(orderId: String?) {

        this.orderId = orderId

        // While tracking is already on, later polls just use the new id.
        setTracking(force = false)

    }

    override fun setLocationListener(listener: LocationCallback?) {
        this.listener = listener
    }

}
