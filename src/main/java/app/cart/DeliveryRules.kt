/*
 * Answers delivery and pickup questions for the current location from LocationPrefs and
 * OfferCache: whether the place is open at a given moment, the minimum order amount, delivery time
 * and cost, and whether delivery is free. Work time lookups share getDayIndex, which turns a
 * calendar into a zero-based index into the per-day lists. A closed district may defer to a
 * redirect district's hours. Alternative minimum amounts and delivery times apply only inside
 * their configured periods, checked against the current time.
 */
package app.cart

import app.basket.CartManager
import app.prefs.LocationPrefs
import app.util.CalendarProvider
import app.util.CalendarUtils
import app.util.TimeUtils
import com.foodsoul.data.dto.delivery.DeliverySettings
import com.foodsoul.data.dto.delivery.TimePeriod
import com.foodsoul.data.dto.delivery.WorkTime
import com.foodsoul.data.dto.delivery.WorkTimeDay
import com.foodsoul.data.dto.specialOffers.SpecialOfferType
import offers.cache.OfferCache
import java.util.Calendar

object DeliveryRules {

    /**
     * True when delivery is not paid, or when a non-zero free threshold is at or below the minimum
     * order. Example: threshold 500 and minimum 800 means every accepted order already qualifies.
     */
    fun isDeliveryAlwaysFree(): Boolean {
        val freeThreshold = freeDeliveryThreshold
        val minOrder = minOrderAmount

        return !isPaidDelivery() ||
                (freeThreshold <= minOrder && freeThreshold != 0.0)
    }

    fun isDistrictOpenAt(
        calendar: Calendar = CalendarProvider.now(),
        inclusive: Boolean = false
    ): Boolean {
        // Falls back to the first district, and reports closed when there is none.
        val district = LocationPrefs.getDistrict() ?: LocationPrefs.getFirstDistrict() ?: return false
        val isOpen = isOpenAt(time = district.workTime, calendar = calendar, inclusive = inclusive)

        // A redirect district is only checked when the district itself is closed, on the same day
        // index.
        if (!isOpen && district.redirectDistrictId != NO_REDIRECT) {
            val dayIndex = getDayIndex(calendar)
            return isRedirectDistrictOpen(calendar, dayIndex, district.redirectDistrictId, inclusive)
        }

        return isOpen
    }

    fun isPickupOpenAt(
        calendar: Calendar = CalendarProvider.now(),
        inclusive: Boolean = false
    ): Boolean {
        val pickupAddress = LocationPrefs.getPickupAddress() ?: LocationPrefs.getFirstPickupAddress() ?: return false
        return isOpenAt(time = pickupAddress.workTime, calendar = calendar, inclusive = inclusive)
    }

    fun isOpenAt(
        time: WorkTime?,
        calendar: Calendar = CalendarProvider.now(),
        inclusive: Boolean = false
    ): Boolean {
        // A missing day or work time yields an empty day, so the place counts as closed.
        val deliveryPeriod = getWorkDay(calendar, time)
        val dayIndex = getDayIndex(calendar)

        // inclusive is handed on as useOffset. Periods may start at midnight only when the work
        // time marks this day as a continuation of the previous one.
        return TimeUtils.isInAnyPeriod(
            periods = deliveryPeriod.periods,
            calendar = calendar,
            useOffset = inclusive,
            allowMidnightStart = time?.isDayContinuation(dayIndex) == true
        )
    }

    fun getWorkDay(calendar: Calendar, time: WorkTime?): WorkTimeDay {
        val index = getDayIndex(calendar)
        return time?.days?.getOrNull(index) ?: WorkTimeDay.empty()
    }

    fun getDeliveryPeriod(
        calendar: Calendar = CalendarProvider.now(),
        time: WorkTime? = null
    ): TimePeriod {
        val index = getDayIndex(calendar)
        // Falls back to the selected branch's glued days, then to an empty period.
        return time?.daysGlued?.getOrNull(index)
            ?: LocationPrefs.getSelectedBranch()?.workTime?.daysGlued?.getOrNull(index)
            ?: TimePeriod.empty()
    }

    fun getDayIndex(calendar: Calendar): Int {
        // Lowers the value from CalendarUtils.getDayOfWeek by one to index the days lists.
        return CalendarUtils.getDayOfWeek(calendar) - 1
    }

    // особенные минималки
    val minOrderAmount: Double
        get() {
            val settings = deliverySettings
            // The elvis applies to whichever branch is chosen, so missing settings give 0.0.
            return if (isOtherMinOrderAmountActive()) {
                settings?.otherMinOrderAmount
            } else {
                settings?.minOrderAmount
            } ?: 0.0
        }

    // особенное время доставки
    val deliveryTime: Int
        get() {
            // No settings means a delivery time of 0.
            val settings = deliverySettings ?: return 0
            return if (isOtherDeliveryTimeActive(settings)) {
                settings.otherDeliveryTime
            } else {
                settings.deliveryTime
            }
        }

    private fun isOtherMinOrderAmountActive(): Boolean {
        val settings: DeliverySettings = deliverySettings ?: return false
        if (!settings.isOtherMinimumOrderAmountEnabled) return false

        val calendar = CalendarProvider.now()
        val dayOfWeek = CalendarUtils.getDayOfWeek(calendar)

        // These days are matched against the raw getDayOfWeek value, not the zero-based index.
        val days = settings.otherMinOrderAmountDays
        if (days == null || !days.contains(dayOfWeek)) return false

        // Missing periods become an empty list.
        return TimeUtils.isNowInPeriods(settings.otherMinimumOrderAmountPeriods ?: emptyList())
    }

    private fun isOtherDeliveryTimeActive(settings: DeliverySettings): Boolean {
        val otherDeliveryTimePeriods = settings.otherDeliveryTimePeriods
        // The enabled flag is nullable, so only an explicit true turns it on.
        return settings.isOtherDeliveryTimeEnabled == true &&
                TimeUtils.isNowInPeriods(otherDeliveryTimePeriods)
    }

    /**
     * A redirectDistrictId of this value means the district has no redirect.
     */
    private const val NO_REDIRECT = 0

    private fun isRedirectDistrictOpen(
        calendar: Calendar,
        dayIndex: Int,
        districtId: Int,
        inclusive: Boolean
    ): Boolean {
        val city = LocationPrefs.getCity()

        // An unknown district id or a missing day means the redirect counts as closed.
        val district = city?.districts?.firstOrNull { it.id == districtId }
        val worksDays = district?.workTime?.days?.getOrNull(dayIndex)
        val isDayContinue = district?.workTime?.isDayContinuation(dayIndex) == true
        return worksDays != null && TimeUtils.isInAnyPeriod(
            periods = worksDays.periods,
            calendar = calendar,
            useOffset = inclusive,
            allowMidnightStart = isDayContinue
        )
    }

    /**
     * Thresholds below this are treated as unset, so a zero threshold never makes delivery free.
     */
    private const val EMPTY_SUM = 1.0

    /**
     * Checks the always-free rule, then the basket sum against the threshold, then any
     * FREE_DELIVERY offer in the cart.
     */
    fun isFreeDelivery(basketSum: Double, basket: CartManager): Boolean {
        if (isDeliveryAlwaysFree()) return true
        val minSumFreeDelivery = deliverySettings?.minSumFreeDelivery ?: 0.0
        if (minSumFreeDelivery >= EMPTY_SUM && minSumFreeDelivery <= basketSum) {
            return true
        }
        return basket.getAllOffers().any { it.type === SpecialOfferType.FREE_DELIVERY }
    }


    val deliveryCost: Double
        get() = deliverySettings?.deliveryCost ?: 0.0

    /**
     * Null when any link from the cached branch data down to the delivery limit is missing.
     */
    val minPreOrderMinutes: Int?
        get() = OfferCache.branchData?.regionalSettings?.preOrderSettings?.timeLimits?.deliveryLimit?.minimumMinutes

    val freeDeliveryThreshold: Double
        get() = deliverySettings?.minSumFreeDelivery ?: 0.0

    /**
     * Read from LocationPrefs on every access, so the values above follow the current location.
     */
    private val deliverySettings: DeliverySettings?
        get() = LocationPrefs.deliverySettings

    fun isPaidDelivery(): Boolean = deliverySettings?.isPaidDeliveryEnabled == true

}
