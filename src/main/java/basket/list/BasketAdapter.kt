/*
 * Feeds a RecyclerView with the basket screen. Rows appear in this order: paid cart lines by
 * creation time, merged free lines, at most one free-item offer card, active promo offers and one
 * price footer. rebuildItems builds the list from CartManager, and refresh calls it either at once
 * or through a main-thread Handler post. setLoading gates this, so the list stays empty while
 * loading is true. The four row types get holders that act back on the basket through CartManager,
 * SpecialOfferManager and the two listeners passed in, and detaching drops any pending posted
 * rebuild.
 */
package basket.list

import app.dialog.accentColor
import app.dialog.showAttentionText
import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import activity.BaseActivity
import app.cart.SpecialOfferManager
import app.cart.TranslatedStrings
import app.dialog.resolveThemeColor
import app.dialog.setVisibilityState
import app.dialog2.addCancelButton
import app.dialog2.addOkButton
import app.ui.diff.DiffCallback
import app.ui.diff.DiffItem
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.specialOffers.SpecialOffer
import com.foodsoul.presentation.base.view.base.BaseImageView
import com.foodsoul.presentation.base.view.base.BaseTextView
import com.foodsoul.presentation.feature.basket.view.BasketFooterView
import com.foodsoul.presentation.feature.basket.view.CartItemViewHolder
import kz.FoodSoul.AtyrauHutorok.R
import app.basket.CartManager

class BasketAdapter(
    private val basket: CartManager,
    private val specialOfferManager: SpecialOfferManager,
    private val listener: CartItemViewHolder.CartItemListener,
    private val basketListener: BasketFooterView.BasketFooterListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var recyclerView: RecyclerView? = null
    /**
     * Current rows in display order. getItemCount, getItemViewType and onBindViewHolder all read
     * it, and only rebuildItems replaces its contents.
     */
    private val items = arrayListOf<DiffItem>()
    /**
     * Bound to the main looper, so posted rebuilds and the notify calls they make run on the UI
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    //Собирает список: товары корзины, объединённые бесплатные товары,
    // первая бесплатная акция, промо-акции и итоговая строка
    @SuppressLint("NotifyDataSetChanged")
    private fun rebuildItems(withUi: Boolean) {
        // While loading, the list is emptied whatever the basket holds.
        if (loading) {
            items.clear()
            notifyDataSetChanged()
            return
        }
        val list = basket.items
        val cartItems = mutableListOf<CartItem>()
        val freeItems = mutableListOf<CartItem>()

        // sortedWith is stable, so items with equal timestampCreate keep their basket order. Each
        // item goes through clone() before it is kept, and isFreeItem decides which list it joins.
        list
            .sortedWith(TimestampComparator())
            .forEach { if (it.isFreeItem) freeItems.add(it.clone()) else cartItems.add(it.clone()) }

        val mergedFreeItems = mergeDuplicates(freeItems)
        val promoOffers = basket.getPromoWorkOffers(false)
        // Each free-item offer is wrapped with diffId T_OFFER, but only the first of them is shown
        // below.
        val freeOffers = basket.freeItemOffers.map { FreeOfferItem(T_OFFER, it) }
        // Setting changed to true makes the footer's hash a new random value on each read.
        val footer = PriceItem(FOOTER)
            .also { it.changed = true }

        val newItems = arrayListOf<DiffItem>().also {
            it.addAll(cartItems)

            // Free lines, offers and the footer appear only if at least one paid line exists, so a
            // basket holding only free items yields an empty list.
            if (cartItems.isNotEmpty()) {
                it.addAll(mergedFreeItems)
                if (freeOffers.isNotEmpty()) it.add(freeOffers[0])
                it.addAll(promoOffers.filter { it.offerPromoWork })
                if (it.isNotEmpty())
                    it.add(footer)
            }
        }

        // calculateDiff compares the old items with newItems before items is overwritten, so the
        // clear and addAll must come after it.
        if (withUi && newItems.isNotEmpty()) {
            //изменения применяются через DiffUtil только при withUi и непустом списке
            val diff = DiffUtil.calculateDiff(DiffCallback(items, newItems))
            items.clear()
            items.addAll(newItems)
            diff.dispatchUpdatesTo(this)
        } else {
            //иначе список обновляется целиком
            items.clear()
            items.addAll(newItems)
            notifyDataSetChanged()
        }
    }

    //Объединяет одинаковые позиции, суммируя их количество
    private fun mergeDuplicates(items: List<CartItem>): ArrayList<CartItem> {
        // The first pass totals counts per hashWithOfferId(false) key. The second keeps one item
        // per key, in first-seen order thanks to the linked map. Example: A(count 1), B(count 2),
        // A(count 3), with A's entries sharing a key, give [A count 4, B count 2].
        val hm = hashMapOf<String, Int>()
        items.forEach {
            val hash = it.hashWithOfferId(
                false
            )
            hm[hash] = (hm[hash] ?: 0) + it.count
        }
        val duplicatesMap = linkedMapOf<String, CartItem>()
        items.forEach {
            val hash = it.hashWithOfferId(
                false
            )
            // find returns the first item in the list with this key, so every later duplicate
            // resolves to that same object, whose count is set to the total. The objects in the
            // passed list are changed in place.
            val found = items.find { it.hashWithOfferId(false) == hash }
                ?: it.clone()
            duplicatesMap[hash] = found.also {
                it.count = hm[hash] ?: 0
            }
        }
        return arrayListOf<CartItem>().also {
            duplicatesMap.forEach { (hash, item) ->
                it.add(item)
            }
        }
    }

    /**
     * Starts true, so the adapter shows nothing until setLoading(false) is called.
     */
    private var loading = true

    /** While loading the list stays empty; when loading ends it is built at once from the basket. */
    fun setLoading(loading: Boolean) {
        this.loading = loading
        refresh(false)
    }

    /**
     * Pending posted rebuilds are cancelled first, so several refresh() calls made before the
     * looper runs produce one rebuild. refresh(false) rebuilds synchronously on the caller's
     * thread and supersedes a queued rebuild.
     */
    fun refresh(withUi: Boolean = true) {
        handler.removeCallbacksAndMessages(null)
        if (!withUi) {
            rebuildItems(false)
        } else {
            handler.post { rebuildItems(true) }
        }
    }

    /**
     * The type follows the row's class. This mapping must stay in step with the casts in
     * onBindViewHolder and the cases in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is CartItem -> T_CART
            is FreeOfferItem -> T_OFFER
            is SpecialOffer -> T_PROMO
            is PriceItem -> FOOTER
            else -> T_CART
        }
    }

    /**
     * rebuildItems adds at most one PriceItem, so one spare footer view in the pool is enough.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        // 0 type -> max 1 cached
        recyclerView.recycledViewPool.setMaxRecycledViews(FOOTER, 1)
    }

    /**
     * Each holder is cast to the class onCreateViewHolder made for the row's type. The footer
     * holder ignores the row's data and redraws from the basket through update().
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            is CartItem -> (holder as CartItemViewHolder).bind(item, listener)
            is FreeOfferItem -> (holder as FreeItemViewHolder).bind(item.specialOffer)
            is SpecialOffer -> (holder as PromoOfferViewHolder).bind(item)
            is PriceItem -> (holder as PriceViewHolder).updateFooter()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            T_CART -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.list_item_basket, parent, false)
                CartItemViewHolder(v)
            }
            T_OFFER -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.list_item_basket_free_item, parent, false)
                FreeItemViewHolder(v)
            }
            T_PROMO -> {
                val v =
                    LayoutInflater.from(parent.context).inflate(R.layout.list_item_basket_promo_offer, parent, false)
                PromoOfferViewHolder(v)
            }
            // The inflated root of list_item_basket_price must be a BasketFooterView, because
            // PriceViewHolder casts itemView to it.
            FOOTER -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.list_item_basket_price, parent, false)
                PriceViewHolder(v)
            }
            else -> throw IllegalArgumentException("viewType = $viewType not support!")
        }

    /**
     * Clearing the handler here keeps a posted rebuild from running once no RecyclerView is
     * attached.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
        handler.removeCallbacksAndMessages(null)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Orders items by timestampCreate ascending via compareValues.
     */
    private class TimestampComparator : Comparator<CartItem> {
        override fun compare(c1: CartItem, c2: CartItem) = compareValues(c1.timestampCreate, c2.timestampCreate)
    }

    inner class FreeItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var offer: SpecialOffer? = null
        private val icon = itemView.findViewById<BaseImageView>(R.id.offer_free_icon)!!
        private val text = itemView.findViewById<BaseTextView>(R.id.offer_free_text)!!

        init {
            itemView.setBackgroundColor(itemView.context.accentColor)
            text.setTextColor(itemView.context.resolveThemeColor(R.attr.colorButtonText))
            icon.setImageColor(itemView.context.resolveThemeColor(R.attr.colorButtonText))
            itemView.setOnClickListener { onItemClick(itemView, it) }
        }

        /**
         * Clicks do nothing until bind has set an offer, or when the view's context is not a
         * BaseActivity. Otherwise the free-item choice for this offer is handed to
         * SpecialOfferManager.
         */
        private fun onItemClick(itemView: View, v: View) {
            val current = offer ?: return
            val activity = itemView.context as? BaseActivity ?: return
            specialOfferManager.chooseFreeItem(activity, current, false)
        }

        fun bind(offer: SpecialOffer) {
            this.offer = offer
        }
    }

    inner class PromoOfferViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var offer: SpecialOffer? = null
        private val discountIcon = itemView.findViewById<BaseImageView>(R.id.offer_promo_icon_discount)!!
        private val itemIcon = itemView.findViewById<BaseImageView>(R.id.offer_promo_icon_item)!!
        private val titleText = itemView.findViewById<BaseTextView>(R.id.offer_promo_text)!!

        private val deleteButton = itemView.findViewById<View>(R.id.basket_item_delete)!!
        private val infoButton = itemView.findViewById<View>(R.id.offer_promo_info)!!

        init {
            itemView.setBackgroundColor(itemView.context.accentColor)
            infoButton.setOnClickListener { onInfoClick(it) }
            deleteButton.setOnClickListener { onDeleteClick(it) }
        }

        private fun onInfoClick(v: View) {
            val current = offer ?: return
            showInfo(current)
        }

        private fun onDeleteClick(v: View) {
            val current = offer ?: return
            confirmDelete(current)
        }

        /**
         * The message is special_offer_delete formatted with the offer name, or empty text if it
         * has none. OK removes the offer through CartManager, and the cancel button runs an empty
         * block.
         */
        private fun confirmDelete(offer: SpecialOffer) {
            val msg = String.format(
                TranslatedStrings.getString(R.string.special_offer_delete),
                offer.name.orEmpty()
            )
            itemView.context.showAttentionText(msg) {
                addOkButton { basket.removeOffer(offer) }
                addCancelButton {}
            }
        }

        /**
         * Shows the description text from SpecialOfferManager, aligned to the start, with a single
         * OK button.
         */
        private fun showInfo(offer: SpecialOffer) {
            val msg = specialOfferManager.getOfferDescription(offer)
            itemView.context.showAttentionText(msg, builder = {
                gravity = Gravity.START
                addOkButton {}
            })
        }

        /**
         * Exactly one of the two icons is visible: the item icon for free-item offers, the
         * discount icon otherwise. The title falls back to promoCode when name is null.
         */
        fun bind(offer: SpecialOffer) {
            itemIcon.setVisibilityState(offer.isFreeItemType)
            discountIcon.setVisibilityState(!offer.isFreeItemType)
            this.offer = offer
            titleText.text = offer.name ?: offer.promoCode
        }
    }

    /**
     * setup runs once per created view and wires the footer to the basket and listeners; later
     * binds only call update.
     */
    inner class PriceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val footer = itemView as BasketFooterView

        init {
            footer.setup(basket, basketListener, specialOfferManager, listener)
        }

        fun updateFooter() {
            footer.update()
        }
    }

    /**
     * View type ids. FOOTER and T_OFFER also serve as the diffId of PriceItem and FreeOfferItem
     * rows.
     */
    companion object {
        private const val T_CART = 1
        private const val T_OFFER = 2
        private const val T_PROMO = 3
        private const val FOOTER = 0
    }
}
