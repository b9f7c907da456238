/*
 * Makes every tracker call do nothing, so nothing is polled or reported.
 */
package app.location

class NoOpLocationTracker : OrderLocationTracker {
    override fun setTracking(force: Boolean) {}
    override fun stopTracking() {}
    override fun setLocationListener(listener: LocationCallback?) {}
    override fun setOrderId(orderId: String?) {}
}
