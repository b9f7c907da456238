package app.cart

import app.prefs.LocationPrefs

/** The minimum order sum of the selected pickup point. */
object DeliveryThreshold {

    /** The pickup point's own minimum, or -1 when it has none (the delivery minimum applies then). */
    fun getThreshold(): Double = LocationPrefs.getPickupAddress()?.settings?.minOrderAmount ?: -1.0
}
