/*
 * Shows order history rows in a RecyclerView, choosing for each row between a countdown layout and
 * a plain layout according to whether OrderStatusHelper reports time left for the order. Both
 * holder types bind an order into their item view, pass on the adapter's current click, map and
 * pay callbacks, and restore the row's expanded state. That state is kept in an adapter-owned set
 * of order ids, so it survives view recycling. The holders' expand listeners write to the set, and
 * bind reads it back.
 */
package app.history.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseListAdapter
import app.cart.OrderStatusHelper
import com.foodsoul.data.dto.history.Order
import com.foodsoul.data.dto.payment.Payment
import com.foodsoul.presentation.feature.history.view.HistoryOrderItemView
import com.foodsoul.presentation.feature.history.view.HistoryTimeOrderItemView
import kz.FoodSoul.AtyrauHutorok.R

class OrderHistoryAdapter : BaseListAdapter<Order, RecyclerView.ViewHolder>() {
    /**
     * This is read only when a row's click lambda runs, so it must be assigned before the user
     * taps a row, or the access throws.
     */
    lateinit var listener: (order: Order) -> Unit
    /**
     * Setting a new value rebinds every row, because each bind hands the current value to the item
     * view.
     */
    var mapClickListener: ((address: String) -> Unit)? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    var payClickListener: ((orderId: String, payment: Payment) -> Unit)? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * This reference is bound once, so every countdown row gets the same function. Calling it with
     * a position rebinds that row, which also reruns getItemViewType.
     */
    private val updateItemFunction = ::updateItem
    /**
     * Holds the ids of orders the user has expanded. Orders without an id are never added, so they
     * are never restored as expanded.
     */
    private val expandedOrderIds = mutableSetOf<String>()

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is OrderViewHolder) holder.bindOrder(getItem(position))
        else if (holder is TimeOrderViewHolder) holder.bindOrder(getItem(position))
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == VIEW_TYPE_COUNTDOWN) {
            val view = inflater.inflate(R.layout.list_item_history_order_time, parent, false)
            TimeOrderViewHolder(view)
        } else {
            val view = inflater.inflate(R.layout.list_item_history_order, parent, false)
            OrderViewHolder(view)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (OrderStatusHelper.hasTimeLeft(getItem(position))) VIEW_TYPE_COUNTDOWN else VIEW_TYPE_DEFAULT
    }

    private fun updateItem(position: Int) {
        notifyItemChanged(position)
    }

    fun interface ExpandListener {
        fun onExpandChanged(expanded: Boolean)
    }

    inner class OrderViewHolder(
        itemView: View,
    ) : RecyclerView.ViewHolder(itemView) {
        private val orderView = itemView as HistoryOrderItemView
        private var order: Order? = null

        init {
            orderView.setExpandListener(object : ExpandListener {
                override fun onExpandChanged(expanded: Boolean) {
                    // The listener is set once in init but reads the holder's order when it fires,
                    // so it follows each rebind. Rows with no order bound, or with an order that
                    // has no id, are ignored.
                    val orderId = order?.id ?: return
                    if (expanded) {
                        expandedOrderIds.add(orderId)
                    } else {
                        expandedOrderIds.remove(orderId)
                    }
                }
            })
        }

        fun bindOrder(order: Order) {
            this.order = order
            orderView.bind(order) { listener(order) }
            order.id?.let { id -> orderView.setExpanded(expandedOrderIds.contains(id), false) }
            orderView.setMapClickListener(mapClickListener)
            orderView.setPayClickListener(payClickListener)
        }
    }

    inner class TimeOrderViewHolder(
        itemView: View,
    ) : RecyclerView.ViewHolder(itemView) {
        private val orderView = itemView as HistoryTimeOrderItemView
        private var order: Order? = null

        init {
            orderView.setExpandListener(object : ExpandListener {
                override fun onExpandChanged(expanded: Boolean) {
                    val orderId = order?.id ?: return
                    if (expanded) {
                        expandedOrderIds.add(orderId)
                    } else {
                        expandedOrderIds.remove(orderId)
                    }
                }
            })
        }

        fun bindOrder(order: Order) {
            this.order = order
            orderView.bind(order, { listener(order) }, updateItemFunction, adapterPosition)
            order.id?.let { id -> orderView.setExpanded(expandedOrderIds.contains(id), false) }
            orderView.setMapClickListener(mapClickListener)
            orderView.setPayClickListener(payClickListener)
        }
    }

    private companion object {
        const val VIEW_TYPE_DEFAULT = 0
        const val VIEW_TYPE_COUNTDOWN = 1
    }
}
