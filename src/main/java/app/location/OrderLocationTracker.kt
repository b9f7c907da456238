package app.location

/**
 * Sets an order to track, starts or stops polling, and sets who receives locations.
 */
interface OrderLocationTracker {

    fun setTracking(force: Boolean)

    fun stopTracking()

    fun setLocationListener(listener: LocationCallback?)

    fun setOrderId(orderId: String?)

}
