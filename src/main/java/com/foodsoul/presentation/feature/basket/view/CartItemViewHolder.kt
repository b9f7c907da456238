package com.foodsoul.presentation.feature.basket.view

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.TooltipCompat
import androidx.recyclerview.widget.RecyclerView
import app.cart.BonusCalculator
import app.cart.TranslatedStrings
import app.dialog.costString
import app.dialog.dpToPxInt
import app.dialog.resolveThemeColor
import app.dialog.setVisibilityState
import app.ui2.ConfirmCallbacks
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.presentation.base.view.CounterView
import com.foodsoul.presentation.base.view.base.BaseTextView
import kz.FoodSoul.AtyrauHutorok.R

/**
 * A basket line (list_item_basket): name with the chosen size and modifiers, the line's price,
 * a "− count +" stepper and a remove button. A free gift shows its count but cannot be raised.
 */
class CartItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    interface CartItemListener {
        fun onIncrement(cartItem: CartItem)
        fun onDecrement(cartItem: CartItem)
        fun onRemove(cartItem: CartItem)
        fun onPromoCodeEntered(promoCode: String, attachedToDialog: ConfirmCallbacks)
    }

    private val context = itemView.context
    private val nameView = BaseTextView(context).apply {
        setTextColor(context.resolveThemeColor(R.attr.colorMainText))
        textSize = 16f
    }
    private val descriptionView = BaseTextView(context).apply {
        setTextColor(context.resolveThemeColor(R.attr.colorMainTextLight))
        textSize = 13f
    }
    private val priceView = BaseTextView(context).apply {
        setTextColor(context.resolveThemeColor(R.attr.colorMainText))
        gravity = Gravity.END
    }
    private val counterView = CounterView(context)
    private val deleteView = ImageView(context).apply {
        val size = context.dpToPxInt(40)
        layoutParams = LinearLayout.LayoutParams(size, size)
        setPadding(size / 5, size / 5, size / 5, size / 5)
        setImageResource(R.drawable.ic_delete_basket)
        contentDescription = TranslatedStrings.getString(R.string.general_delete)
        TooltipCompat.setTooltipText(this, contentDescription)
    }

    private var item: CartItem? = null
    private var listener: CartItemListener? = null

    init {
        val texts = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            addView(nameView)
            addView(descriptionView)
            addView(priceView)
        }
        (itemView as LinearLayout).apply {
            addView(texts)
            addView(counterView)
            addView(deleteView)
        }
        counterView.setListener(object : CounterView.CounterListener {
            override fun onIncrement() {
                val current = item ?: return
                listener?.onIncrement(current)
            }

            override fun onDecrement() {
                val current = item ?: return
                listener?.onDecrement(current)
            }
        })
        deleteView.setOnClickListener {
            val current = item ?: return@setOnClickListener
            listener?.onRemove(current)
        }
    }

    fun bind(cartItem: CartItem, listener: CartItemListener) {
        this.item = cartItem
        this.listener = listener
        nameView.text = cartItem.name
        val description = cartItem.chosenParameter.fullDescription
        descriptionView.text = description
        descriptionView.setVisibilityState(description.isNotBlank())
        priceView.text = BonusCalculator.getItemSum(cartItem).costString()
        counterView.count = cartItem.count
        counterView.setIncrementEnabled(!cartItem.isFreeItem && cartItem.count < MAX_COUNT)
        counterView.setDecrementEnabled(true)
        deleteView.setVisibilityState(!cartItem.isFreeItem)
    }

    private companion object {
        const val MAX_COUNT = 99
    }
}
