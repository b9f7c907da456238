/*
 * Switches the user's district or pickup address and then reloads branch data for it. Each path
 * saves the new choice at once and keeps the old one. On success it clears the other kind of
 * location and hands the response to the matching callback. On error it restores the old value and
 * navigates away. A dialog appears only when there is no internet connection. The special-offer
 * listener is cancelled before the load and again on either outcome.
 */
package app.base

import app.dialog.showAttentionResource
import android.content.Context
import app.callbacks.ErrorReportingResultHandler
import app.dialog.ResourceStrings
import app.dialog2.addOkButton
import app.navigation.ScreenRegistry
import app.offers.branch.BranchDataLoader
import app.prefs.LocationPrefs
import com.foodsoul.data.dto.locations.District
import com.foodsoul.data.dto.pickup.PickupAddress
import com.foodsoul.data.ws.response.BranchDataResponse
import com.foodsoul.domain.exception.NoInternetException
import kz.FoodSoul.AtyrauHutorok.R
import specialoffer.SpecialOfferListener
import app.dialog.getRouter

class BranchSelector(val controller: SpecialOfferListener?, private val branchUseCase: BranchDataLoader, val context: Context) {
    /**
     * Set before calling selectDistrict; if it is null when the load succeeds, the response is
     * dropped.
     */
    var districtCallback: ((BranchDataResponse) -> Unit)? = null
    var pickupCallback: ((BranchDataResponse) -> Unit)? = null

    fun selectDistrict(useCaseKey: String, district: District) {
        // Kept so a failed load can roll the stored district back.
        val old: District? = LocationPrefs.getDistrict()
        LocationPrefs.setDistrict(district)
        controller?.onCancel()
        // useCaseKey is passed straight through to the loader together with the handler.
        branchUseCase.loadBranchData(ErrorReportingResultHandler<BranchDataResponse>().apply {
            // A district and a pickup address never stay set together after a successful load,
            // because the pickup is cleared here.
            onSuccess = { response ->
                LocationPrefs.setPickupAddress(null)
                controller?.onCancel()
                when {
                    districtCallback != null -> districtCallback?.invoke(response)
                }
            }
            // Every error reverts the district, but only NoInternetException shows the attention
            // dialog, and its OK button does nothing beyond closing it.
            onError = { error ->
                if (error is NoInternetException) {
                    context.showAttentionResource(R.string.error_loading) {
                        addOkButton { }
                    }
                }
                LocationPrefs.setDistrict(old)
                controller?.onCancel()
                getRouter().navigateBack()
            }
        }, useCaseKey)
    }

    fun selectPickup(useCaseKey: String, pickup: PickupAddress) {
        // The previous pickup, possibly null, is restored if the load fails.
        val old = LocationPrefs.getPickupAddress()
        LocationPrefs.setPickupAddress(pickup)
        controller?.onCancel()
        branchUseCase.loadBranchData(ErrorReportingResultHandler<BranchDataResponse>().apply {
            // Mirrors the district path: success clears the district so only the pickup remains.
            onSuccess = { response ->
                LocationPrefs.setDistrict(null)
                controller?.onCancel()
                when {
                    pickupCallback != null -> pickupCallback?.invoke(response)
                }
            }
            // Unlike the district path, which goes back, a failure here replaces the current
            // screen with the menu.
            onError = { error ->
                if (error is NoInternetException) {
                    context.showAttentionResource(R.string.error_loading) {
                        addOkButton { }
                    }
                }
                LocationPrefs.setPickupAddress(old)
                controller?.onCancel()
                getRouter().replaceScreen(ScreenRegistry.menuScreen())
            }
        }, useCaseKey)
    }
}
