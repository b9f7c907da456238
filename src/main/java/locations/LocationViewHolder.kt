/*
 * Binds one pickup point or district row, showing its name, its address in upper case and its
 * working hours with an open or closed badge. bindPickupAddress and bindDistrict store the bound
 * item and pass it to the shared bindBranch. The single row click listener set in init hands
 * whichever item is stored to the matching callback. Hours come from DeliveryRules: an all-day
 * period shows its label with no badge, a day off shows the day-off label in its own colour, and
 * any other period shows its text with an open or closed badge.
 */
package locations

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.cart.DeliveryRules
import app.cart.TranslatedStrings
import app.dialog.getColorCompat
import app.dialog.hide
import app.dialog.resolveThemeColor
import app.dialog.setVisibilityState
import app.dialog.show
import app.ui.BackgroundDrawables
import com.foodsoul.data.dto.BaseBranch
import com.foodsoul.data.dto.locations.District
import com.foodsoul.data.dto.pickup.PickupAddress
import java.util.Locale
import kz.FoodSoul.AtyrauHutorok.R

class LocationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * The !! makes a layout that lacks any of these ids fail as soon as the holder is created.
     */
    private val nameView: TextView = itemView.findViewById(R.id.item_location_name)!!
    private val addressDetailsView: TextView = itemView.findViewById(R.id.item_location_address_details)!!
    private val workTimeView: TextView = itemView.findViewById(R.id.item_location_work_time)!!
    private val openView: TextView = itemView.findViewById(R.id.item_location_open)!!
    private val closeView: TextView = itemView.findViewById(R.id.item_location_close)!!

    /**
     * Colours are resolved once per holder and reused on every bind.
     */
    private val defaultTextColor: Int = itemView.context.resolveThemeColor(R.attr.colorMainTextLight)
    private val dayOffTextColor: Int = itemView.context.getColorCompat(R.color.pinkish_red)
    private val allDayTextColor: Int = itemView.context.getColorCompat(R.color.pea_green)

    /**
     * Stored at bind time so the click listener can report the item; each one is set only by its
     * own bind method.
     */
    private var selectedDistrict: District? = null
    private var selectedPickupAddress: PickupAddress? = null
    private var pickupAddressClickListener: ((PickupAddress) -> Unit)? = null
    private var districtClickListener: ((District) -> Unit)? = null

    init {
        // Reads the item stored by the last bind, so a recycled holder reports the row it now
        // shows; nothing happens until a bind has run and a listener is set.
        itemView.setOnClickListener { itemView: View? ->
            val pickup = selectedPickupAddress
            if (pickup != null) {
                pickupAddressClickListener?.invoke(pickup)
            }
            val district = selectedDistrict
            if (district != null) {
                districtClickListener?.invoke(district)
            }
        }
    }

    private fun bindBranch(branch: BaseBranch, address: String) {
        nameView.text = branch.name
        addressDetailsView.text = address.uppercase(Locale.US)
        // The period and the open state both come from the branch's workTime, and the period's
        // string form is the text shown.
        val period = DeliveryRules.getDeliveryPeriod(time = branch.workTime)
        workTimeView.show()
        val isOpenNow = DeliveryRules.isOpenAt(branch.workTime)
        when {
            period.isAllDay -> {
                workTimeView.text = TranslatedStrings.getString(R.string.pickup_address_all_day)
                workTimeView.setTextColor(allDayTextColor)
                openView.hide()
                closeView.hide()
            }
            else -> {
                val isDayOff = period.isDayOff
                workTimeView.setTextColor(if (isDayOff) dayOffTextColor else defaultTextColor)
                // For example, a working period shows as its text followed by a comma, while a day
                // off shows the translated day-off label instead.
                workTimeView.text = if (isDayOff) TranslatedStrings.getString(R.string.about_day_off) else "$period,"
                val isOpen = isOpenNow && !isDayOff
                // On a working day exactly one of the open and closed badges shows; on a day off
                // both are hidden.
                openView.setVisibilityState(isOpen && !isDayOff)
                closeView.setVisibilityState(!isOpen && !isDayOff)
            }
        }
    }

    fun bindDistrict(district: District) {
        this.selectedDistrict = district
        bindBranch(district, district.name)
    }

    fun bindPickupAddress(address: PickupAddress) {
        this.selectedPickupAddress = address
        bindBranch(address, address.address)
    }

    fun getItemView(): View =itemView

    fun applyDefaultBackground() {
        // The adapter calls this before each bind, so every row gets the same background.
        itemView.background = BackgroundDrawables.createBackground(itemView.context, 0f)
    }

    fun setPickupAddressClickListener(listener: ((PickupAddress) -> Unit)?) {
        this.pickupAddressClickListener = listener
    }

}
