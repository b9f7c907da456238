/*
 * RecyclerView adapter that shows saved delivery addresses. Each row shows a type icon, the
 * address name and an uppercase street and house line. Each row also has edit and delete buttons.
 * Clicks are passed to three optional callbacks as the row's adapter position. The host looks up
 * the Address by that position. Rows are created and bound through the hooks of BaseListAdapter.
 */
package address2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.dialog.bindChildView

import com.foodsoul.data.dto.address.Address
import com.foodsoul.data.dto.address.AddressType

import java.util.Locale

import kz.FoodSoul.AtyrauHutorok.R

import app.base.BaseListAdapter

class AddressAdapter(items: List<Address>) : BaseListAdapter<Address, AddressAdapter.AddressViewHolder>(items) {

    /**
     * Each callback gets the clicked row's adapter position, not the Address itself. When a
     * callback is null, its clicks are ignored.
     */
    var itemListener: ((Int) -> Unit)? = null
    var editListener: ((Int) -> Unit)? = null
    var deleteListener: ((Int) -> Unit)? = null

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): AddressViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_address, parent, false)
        return AddressViewHolder(view)
    }

    override fun onBindItemViewHolder(holder: AddressViewHolder, position: Int) {
        holder?.bind(getItem(position))
    }

    inner class AddressViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The child views are resolved through the bindChildView delegate on itemView, using the
         * ids from item_address.
         */
        private val containerView: View by itemView.bindChildView(R.id.item_address_container)
        private val iconView: ImageView by itemView.bindChildView(R.id.item_address_icon)
        private val nameView: TextView by itemView.bindChildView(R.id.item_address_name)
        private val detailsView: TextView by itemView.bindChildView(R.id.item_address_details)
        private val editView: View by itemView.bindChildView(R.id.item_address_edit)
        private val deleteView: View by itemView.bindChildView(R.id.item_address_delete)

        init {
            // Listeners are set once when the holder is created, not on each bind. This is safe
            // because they read the position only when the click happens.
            containerView.setOnClickListener(::handleItemClick)
            editView.setOnClickListener(::handleEditClick)
            deleteView.setOnClickListener(::handleDeleteClick)
        }

        fun bind(address: Address) {
            // An address with no type shows the HOME icon.
            iconView.setImageResource(address.type?.iconRes ?: AddressType.HOME.iconRes)
            nameView.text = address.name
            // The house number is added only when a street exists, so a house without a street
            // gives an empty line. For example, street "Abay" with house "12" becomes "ABAY, 12",
            // and street "Abay" with no house becomes "ABAY".
            detailsView.text = buildString {
                address.street?.also {
                    append(it)
                    address.house?.also { append(", $it") }
                }
            }.uppercase(Locale.US)
        }

        private fun handleItemClick(it: View) {
            // The position is read when the click happens, so it stays correct after items above
            // this row are added or removed.
            itemListener?.invoke(adapterPosition)
        }

        private fun handleEditClick(it: View) {
            editListener?.invoke(adapterPosition)
        }

        private fun handleDeleteClick(it: View) {
            deleteListener?.invoke(adapterPosition)
        }

    }

}
