/*
 * Plain values for the menu header, with flags saying whether the time, delivery cost and
 * free-delivery minimum are shown.
 */
package app.model.header

data class HeaderMenuModel(
    val minSum: Double,
    val isPickup: Boolean,
    val time: String,
    val isShowTime: Boolean,
    val deliveryCost: String,
    val isShowingDeliveryCost: Boolean,
    val minSumFreeDelivery: Double,
    val isShowingMinFDeliveryCost: Boolean
)
