/*
 * Describes a screen that shows pickup details and addresses. It reloads on refreshData, reports
 * through the loaded listener, and also receives lifecycle and confirm callbacks.
 */
package app.pickup.view

import androidx.lifecycle.LifecycleObserver
import app.ui2.ConfirmCallbacks
import com.foodsoul.data.dto.about.About
import com.foodsoul.data.dto.delivery.TimePeriod
import com.foodsoul.data.dto.pickup.PickupAddress

interface PickupView : LifecycleObserver, ConfirmCallbacks {
    fun setOnLoadedListener(listener: () -> Unit)
    fun refreshData()
    fun showPickupInfo(
        about: About,
        branchPhone: String?,
        workTime: List<TimePeriod>?,
        addresses: List<PickupAddress>?
    )

    fun showAddresses(addresses: List<PickupAddress>?)
}
