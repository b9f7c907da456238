/*
 * Decides whether the cart may place an order from the regional settings, the current open state
 * of delivery and pickup from DeliveryRules, and the preorder settings. checkOrderAllowed is the
 * entry point: it shows a dialog for the first rule that fails and returns false.
 */
package app.cart

import app.dialog.showShopClosed
import app.dialog.showAttentionResource
import android.content.Context
import app.dialog.isNullOrEmpty
import app.dialog2.addOkButton
import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import com.foodsoul.data.dto.settings.PreOrderSettings
import com.foodsoul.data.dto.settings.isAlways
import com.foodsoul.data.dto.settings.isEnable
import com.foodsoul.data.dto.settings.isOnlyWork
import kz.FoodSoul.AtyrauHutorok.R

object OrderGate {
    /**
     * When delivery is open, preorder counts only if it is enabled and isAlways holds. When
     * delivery is closed, enabled and not isOnlyWork is enough.
     */
    private fun isDeliveryPreOrderOpen(): Boolean {
        return (isDelivery() && isEnable(getPreOrderSettings()) && isAlways(
            getPreOrderSettings()
        ))
            || (!isDelivery() && isEnable(getPreOrderSettings()) && !isOnlyWork(getPreOrderSettings()))
    }

    private fun isPickupPreOrderOpen(): Boolean {
        return (isPickup() && isEnable(getPreOrderSettings()) && isAlways(getPreOrderSettings()))
            || (!isPickup() && isEnable(getPreOrderSettings()) && !isOnlyWork(getPreOrderSettings()))
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so a closed shop hides every
     * later message. An active preorder lets the selected pickup or district through even while
     * that mode is closed.
     */
    fun checkOrderAllowed(context: Context): Boolean {
        if (!canPlaceOrder()) {
            context.showShopClosed()
            return false
        }

        val isPreOrderActive: Boolean = isPreOrderActive()

        if (LocationPrefs.isPickupSelected() && !isPickup() && !isPreOrderActive) {
            context.showAttentionResource(R.string.error_shop_pickup_closed) {
                addOkButton { }
            }
            return false
        }

        if (LocationPrefs.isDistrictSelected() && !isDelivery() && !isPreOrderActive) {
            context.showAttentionResource(R.string.error_shop_delivery_closed) {
                addOkButton { }
            }
            return false
        }

        if (LocationPrefs.isPickupSelected() && LocationPrefs.getPickupAddresses().isNullOrEmpty()) {
            context.showAttentionResource(R.string.personal_info_not_pickup_address) {
                addOkButton { }
            }
            return false
        }

        return true
    }

    fun isPreOrderActive(): Boolean {
        return if (LocationPrefs.isPickupSelected()) {
            isPickupPreOrderOpen()
        } else {
            isDeliveryPreOrderOpen()
        }
    }

    /**
     * A null pickupRequested accepts either open mode, true needs pickup open, and false needs
     * delivery open. Otherwise an enabled preorder that is not isOnlyWork still allows the order.
     * Example: true, with delivery open, pickup closed and preorder disabled, returns false.
     */
    fun canPlaceOrder(pickupRequested: Boolean? = null): Boolean {
        val blocked: Boolean = SettingsPreferences.getRegionalSettings()?.info?.options?.isBlockApp == true
        return !blocked &&
            ((isDelivery() && pickupRequested != true) ||
                (isPickup() && pickupRequested != false) ||
                (isEnable(getPreOrderSettings()) && !isOnlyWork(getPreOrderSettings())))
    }

    fun getPreOrderSettings(): PreOrderSettings? {
        return SettingsPreferences.getRegionalSettings()?.preOrderSettings
    }

    fun isDelivery(): Boolean = DeliveryRules.isDistrictOpenAt()
    fun isPickup(): Boolean = DeliveryRules.isPickupOpenAt()
}
