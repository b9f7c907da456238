/*
 * Shows one order card in the history list and keeps the last bound order, so the click handlers
 * set once in init act on the current data. bind fills the number, status colour, date, item
 * lines, sum and address, and decides whether "Pay" shows. setExpanded toggles the detail block
 * and turns the arrow, animated when the user taps. The map and pay listeners are fired with the
 * address or the order's id and payment, and taps with missing data are ignored. The countdown
 * view is left to subclasses.
 */
package com.foodsoul.presentation.feature.history.view

import android.content.Context
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import app.cart.OrderStatusHelper
import app.cart.TranslatedStrings
import app.dialog.costString
import app.history.adapter.OrderHistoryAdapter
import app.orders.OrderDetailsBuilder
import app.util.DateFormatProvider
import com.foodsoul.data.dto.history.Order
import com.foodsoul.data.dto.payment.Payment
import com.foodsoul.data.dto.payment.PaymentStatusManager
import kz.FoodSoul.AtyrauHutorok.R

/**
 * An order card of the history list: number, status in its colour and date; expanded, the items,
 * the sum and the address (a tap builds a route); "Pay" for an online order still waiting for payment.
 * A tap on the card opens the order.
 */
open class HistoryOrderItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * Each child view is looked up once in init with requireViewById, which throws if the layout
     * lacks the id.
     */
    private val numberView: TextView
    private val statusView: TextView
    private val expandView: TextView
    private val dateView: TextView
    /**
     * This field is protected so that a subclass can drive the countdown text, which this class
     * never touches.
     */
    protected val countdownView: TextView
    private val expandedView: View
    private val itemsView: TextView
    private val sumView: TextView
    private val addressView: TextView
    private val payView: View

    /**
     * The click handlers set in init read this field at tap time, so they always act on the most
     * recent bind.
     */
    private var order: Order? = null
    private var expanded = false
    private var expandListener: OrderHistoryAdapter.ExpandListener? = null
    private var mapClickListener: ((address: String) -> Unit)? = null
    private var payClickListener: ((orderId: String, payment: Payment) -> Unit)? = null

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_history_order_item, this, true)
        numberView = ViewCompat.requireViewById<TextView>(this, R.id.history_item_number)
        statusView = ViewCompat.requireViewById<TextView>(this, R.id.history_item_status)
        expandView = ViewCompat.requireViewById<TextView>(this, R.id.history_item_expand)
        dateView = ViewCompat.requireViewById<TextView>(this, R.id.history_item_date)
        countdownView = ViewCompat.requireViewById<TextView>(this, R.id.history_item_countdown)
        expandedView = ViewCompat.requireViewById<View>(this, R.id.history_item_expanded)
        itemsView = ViewCompat.requireViewById<TextView>(this, R.id.history_item_items)
        sumView = ViewCompat.requireViewById<TextView>(this, R.id.history_item_sum)
        addressView = ViewCompat.requireViewById<TextView>(this, R.id.history_item_address)
        payView = ViewCompat.requireViewById<View>(this, R.id.history_item_pay)

        expandView.setOnClickListener {
            // The state is flipped with animation first, and then the listener gets the new value.
            setExpanded(!expanded, true)
            expandListener?.onExpandChanged(expanded)
        }
        addressView.setOnClickListener {
            // The address is built again from the current order at tap time. A null or empty
            // address makes the tap do nothing.
            val address = order?.let { OrderDetailsBuilder.getDisplayAddress(it) }
            if (!address.isNullOrEmpty()) mapClickListener?.invoke(address)
        }
        payView.setOnClickListener {
            // The tap is ignored unless the order, its id and its payment are all present.
            val current = order ?: return@setOnClickListener
            val orderId = current.id ?: return@setOnClickListener
            val payment = current.payment ?: return@setOnClickListener
            payClickListener?.invoke(orderId, payment)
        }
    }

    fun bind(order: Order, onClick: () -> Unit) {
        this.order = order
        // A null number fills the template with an empty string.
        numberView.text = TranslatedStrings.getString(R.string.history_order_number).format(order.number.orEmpty())
        statusView.text = OrderStatusHelper.getStatusText(order)
        statusView.setTextColor(OrderStatusHelper.getStatusColor(context, order))
        dateView.text = DateFormatProvider.getDateFormat().format(order.date)

        // Each item gives one line with its name, "×" and its count. A null name gives a line like
        // " × 2".
        itemsView.text = order.cartOrder.items.joinToString("\n") { item ->
            "${item.name.orEmpty()} × ${item.count}"
        }
        val sum = order.sumToPay
        // A null sum hides the row, and its text is then left as it was.
        sumView.isVisible = sum != null
        if (sum != null) sumView.text = TranslatedStrings.getString(R.string.history_order_sum).format(sum.costString())
        val address = OrderDetailsBuilder.getDisplayAddress(order)
        addressView.isVisible = !address.isNullOrEmpty()
        addressView.text = address

        // "Pay" shows only when the status isn't exactly "canceled" and the payment manager says
        // the order is waiting for payment.
        payView.isVisible = order.status != "canceled" && PaymentStatusManager.isWaitingForPaymentOrder(order)
        // The whole card's click handler is replaced on each bind with the new order's action.
        setOnClickListener { onClick() }
    }

    fun setExpanded(expanded: Boolean, animate: Boolean) {
        // The delayed transition must start before the visibility change, so that the change is
        // animated. Passing false applies the change at once.
        if (animate) TransitionManager.beginDelayedTransition(this)
        this.expanded = expanded
        expandedView.isVisible = expanded
        // The arrow turns 180 degrees when the card is open and goes back to 0 when it is closed.
        expandView.rotation = if (expanded) 180f else 0f
    }

    fun setExpandListener(listener: OrderHistoryAdapter.ExpandListener) {
        expandListener = listener
    }

    fun setMapClickListener(listener: ((address: String) -> Unit)?) {
        mapClickListener = listener
    }

    fun setPayClickListener(listener: ((orderId: String, payment: Payment) -> Unit)?) {
        payClickListener = listener
    }
}
