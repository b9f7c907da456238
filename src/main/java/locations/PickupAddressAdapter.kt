/*
 * Lists pickup addresses in LocationViewHolder rows and reports the address that was tapped. Each
 * holder gets a listener at creation that forwards to the adapter's current listener, so a
 * listener set later still reaches rows that already exist.
 */
package locations

import app.base.BaseListAdapter
import android.view.LayoutInflater
import android.view.ViewGroup
import com.foodsoul.data.dto.pickup.PickupAddress
import kz.FoodSoul.AtyrauHutorok.R

class PickupAddressAdapter : BaseListAdapter<PickupAddress, LocationViewHolder>() {

    private var listener: ((PickupAddress) -> Unit)? = null

    override fun onBindItemViewHolder(holder: LocationViewHolder, position: Int) {
        holder.applyDefaultBackground()
        val address = getItem(position)
        holder.bindPickupAddress(address)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): LocationViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_pickup_addresses, parent, false)
        val holder = LocationViewHolder(view)
        // The listener is read at click time, so while it is null, taps do nothing.
        holder.setPickupAddressClickListener {address -> listener?.invoke(address)}
        return holder
    }

    fun setOnAddressSelectedListener(listener: ((PickupAddress) -> Unit)) {
        this.listener = listener
    }

}
