package app.cart

/**
 * How long after a work period begins an order can first be made for: the branch's pre-order delivery
 * limit (minimum minutes), none when the settings give no limit.
 */
object TimeOffsetSettings {

    fun getOffsetMinutes(): Int = DeliveryRules.minPreOrderMinutes ?: 0
}
