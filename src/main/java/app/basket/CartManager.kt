/*
 * Holds the shopping basket: the cart lines, three offer lists (branch offers, promo-code offers
 * and free-item offers) and a discount. Most mutating methods edit these lists and then call
 * scheduleNotify. That posts one delayed runnable on a main-thread Handler; when it runs,
 * notifyListeners saves the basket through BasketPref and calls every registered UpdateListener.
 * validateBasket and validateItems check the lines against a BranchDataResponse, replacing rebuilt
 * lines and dropping unknown, unpublished or badly modified ones. Whenever removeItem or
 * decrementItem leaves no paid line, the whole basket is cleared, offers included.
 */
package app.basket

import app.dialog.showAttentionDialog
import app.cart.TranslatedStrings
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import app.cart.SpecialOfferManager
import app.cart2.CartItemMapper
import app.prefs.BasketPref
import app.dialog2.addOkButton
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.specialOffers.SpecialOffer
import com.foodsoul.data.ws.response.BranchDataResponse
import kz.FoodSoul.AtyrauHutorok.R
import java.io.Serializable

class CartManager : Serializable {
    /**
     * Changed only through setDiscount, whose caller decides whether listeners hear of it.
     */
    var discount: Double = 0.0
        private set
    val items: MutableList<CartItem> = ArrayList()

    /**
     * Replaced wholesale by setSpecialOffers and pruned of invisible entries by
     * removeInvisibleOffers.
     */
    private val promoOffers: MutableList<SpecialOffer> = ArrayList()

    /**
     * Filled by addPromoOffer with at most one entry per offer id; updatePromoWork sets the
     * offerPromoWork flag that getPromoWorkOffers filters on.
     */
    private val promoCodeOffers: MutableList<SpecialOffer> = ArrayList()

    /**
     * Rebuilt on each call to updateFreeItemOffers.
     */
    val freeItemOffers: MutableList<SpecialOffer> = ArrayList()

    interface UpdateListener {
        fun onCartUpdated()
    }

    companion object {
        // Every change is stored, then the listeners hear of it
        private fun notifyListeners(manager: CartManager) {
            // Saving comes first, so the stored basket already matches the state the listeners are
            // told about.
            BasketPref.saveBasket(manager)
            for (listener in manager.updateListeners) {
                listener.onCartUpdated()
            }
        }

        /** Empties the basket (items, promo codes, offers), stores it empty and tells the listeners at once. */
        fun clearBasket(manager: CartManager) {
            manager.clear()
            // clear() has just posted a delayed notification; dropping it here stops listeners
            // hearing the same empty basket twice.
            manager.handler.removeCallbacksAndMessages(null)
            notifyListeners(manager)
        }
    }

    /**
     * Bound to the main looper, so listeners are always called on the main thread, whatever thread
     * changed the basket.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val notifyRunnable = Runnable { notifyListeners(this) }

    private val updateListeners: MutableList<UpdateListener> = ArrayList()

    /**
     * An empty list returns true, because the loop never runs.
     */
    private fun isAllFree(): Boolean {
        for (i in items) {
            if (!i.isFreeItem()) {
                return false
            }
        }
        return true
    }

    // Debounces listener notifications: only the last change within 50 ms is reported
    private fun scheduleNotify() {
        // Changes at 0, 20 and 40 ms give one notification at about 90 ms.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(notifyRunnable, 50)
    }

    /**
     * Builds a new list of the visible offers instead of removing while iterating, and returns
     * true if at least one offer was dropped.
     */
    private fun removeInvisibleOffers(): Boolean {
        val res: MutableList<SpecialOffer> = mutableListOf()
        var isChanged = false
        for (offer in promoOffers) {
            if (!offer.isItVisible()) {
                isChanged = true
            } else {
                res.add(offer)
            }
        }
        promoOffers.clear()
        promoOffers.addAll(res)
        return isChanged
    }

    /**
     * A zero count does nothing. An existing line with the same parameter has the count added,
     * capped at 99, so 95 + 10 gives 99. Otherwise a new line is created and copies the
     * parameter's special offers. The food's chosen count is then reset.
     */
    fun addFood(food: Food) {
        if (food.parameterCount == 0) return
        val cartItem = findItemByParameter(food)
        if (cartItem != null) {
            val newCount = addCapped(cartItem.count, food.parameterCount)
            cartItem.count = newCount
        } else {
            val item = CartItem(food, food.chosenParameter, food.parameterCount)
            item.timestampCreate = System.currentTimeMillis()
            item.clearItemOffers()
            for (offer in food.chosenParameter.specialOffers) item.addSpecialOffers(offer)
            items.add(item)
        }
        food.clearParameterCount()
        scheduleNotify()
    }

    private fun clearIfFreeOnly() {
        if (items.isEmpty() || isAllFree()) clear()
        scheduleNotify()
    }

    private fun findClone(item: CartItem): CartItem? = items.firstOrNull { c -> item.isClone(c) }

    private fun findItemByParameter(food: Food): CartItem? = items.firstOrNull { c -> food.chosenParameter.sameWithParameter(c.chosenParameter) }

    /**
     * Caps a line at 99: 98 + 5 gives 99.
     */
    private fun addCapped(count: Int, added: Int): Int {
        val sum = count + added
        return if (sum > 99) 99 else sum
    }

    /**
     * The match ignores case; a null code is never held.
     */
    fun hasPromoCode(code: String?): Boolean {
        if (code == null) return false
        return promoCodeOffers.any { o -> code.equals(o.promoCode, ignoreCase = true) }
    }

    val totalCount: Int get() = items.sumOf { it.count }

    /**
     * Free lines cannot be raised. Lines are found by diffId, so the argument need not be the
     * stored instance.
     */
    fun incrementItem(item: CartItem) {
        if (item.isFreeItem()) return
        val found = items.firstOrNull { i -> i.diffId == item.diffId } ?: return
        found.incCount()
        scheduleNotify()
    }

    fun decrementItem(item: CartItem) {
        val found = items.firstOrNull { i -> i.diffId == item.diffId } ?: return
        found.decCount()
        // At zero the line is removed, which already runs the free-only check; otherwise
        // clearIfFreeOnly runs it.
        if (found.count <= 0) removeItem(found) else clearIfFreeOnly()
    }

    fun getItemCountByParameter(parameterId: Int): Int {
        // Only the first line without modifiers is counted, and a free line reports 0.
        val found = items.firstOrNull { it.parameterId == parameterId && it.chosenParameter.modifiersCount == 0 } ?: return 0
        return if (found.isFreeItem()) 0 else found.count
    }

    /**
     * Sums every line with the parameter, including free lines and lines with modifiers.
     */
    fun getTotalCountByParameter(parameterId: Int): Int = items.filter { i -> i.parameterId == parameterId }.sumOf { it.count }

    /**
     * Replaces the lines only; offers and discount stay. A null list leaves the basket empty.
     */
    fun restore(basketCache: BasketCache) {
        items.clear()
        val list = basketCache.items
        if (list != null) {
            items.addAll(list)
        }
        scheduleNotify()
    }

    val isEmpty: Boolean get() = items.isEmpty()

    fun removeItem(item: CartItem) {
        items.remove(item)
        // Removing the last paid line also clears every offer list.
        if (items.isEmpty() || isAllFree()) clear()
        scheduleNotify()
    }

    fun removeItemByDiffId(item: CartItem) {
        val found = items.firstOrNull { i -> i.diffId == item.diffId } ?: return
        removeItem(found)
        clearIfFreeOnly()
    }

    fun removeOfferForItem(cartItem: CartItem) {
        // Drops only the first promo-code offer whose action ids include the line's parameter, and
        // sends no notification.
        val offer = promoCodeOffers.firstOrNull { o -> o.itemsActionIds.contains(cartItem.parameterId) } ?: return
        promoCodeOffers.remove(offer)
    }

    fun removeOffer(offer: SpecialOffer) {
        // Listeners hear of it only when an offer with that id was actually removed.
        if (promoCodeOffers.removeAll { o -> o.id == offer.id }) scheduleNotify()
    }

    fun setSpecialOffers(offers: List<SpecialOffer>) {
        promoOffers.clear()
        // No notification is scheduled here.
        promoOffers.addAll(offers)
    }

    fun setDiscount(discount: Double, notify: Boolean) {
        this.discount = discount
        if (notify) scheduleNotify()
    }

    fun updateFreeItemOffers(offerManager: SpecialOfferManager, offers: List<SpecialOffer>) {
        // An offer is kept if it is a visible free-item offer, is automatic or has its promo code
        // in the basket, and the offer manager does not report it as already satisfied.
        val filtered = offers.filter { offer ->
            offer.isFreeItemType() && offer.isItVisible() && (offer.isAutomatic() || this.hasPromoCode(offer.getPromoCode())) && !offerManager.isFreeItemSatisfied(offer)
        }
        freeItemOffers.clear()
        freeItemOffers.addAll(filtered)
    }

    /**
     * Shows a dialog when lines were removed. Returns true if lines or offers changed; only then
     * is a further notification scheduled.
     */
    fun validateBasket(context: Context, res: BranchDataResponse): Boolean {
        val isChanged = this.validateItems(context, res)
        var isInvisibleChanged = false
        if (isChanged) {
            context.showAttentionDialog(R.string.basket_items_changed) {
                addOkButton { }
            }
            isInvisibleChanged = true
        }
        if (this.removeInvisibleOffers()) {
            isInvisibleChanged = true
        }

        if (isInvisibleChanged) scheduleNotify()
        return isInvisibleChanged
    }

    fun validateItems(context: Context, res: BranchDataResponse): Boolean {
        // This local iterator shadows the items property, so set and remove act on the live list
        // while it is walked.
        val items = items.listIterator()
        var isChanged = false
        while (items.hasNext()) {
            val item = items.next()
            var food: Food? = null
            // Paid lines are looked up with getItems(true) and free lines with getItems(false).
            // There is no break, so the last food carrying the parameter id wins.
            for (f in res.getItems(!item.isFreeItem()) ?: emptyList()) {
                for (parameter in f.parameters ?: emptyList()) {
                    if (parameter.parameterId == item.parameterId) {
                        // Food and parameter are cloned, so setting the chosen parameter and count
                        // does not change the response objects.
                        food = f.clone()
                        food.chosenParameter = parameter.clone()
                        food.chosenParameter.itemCount = item.chosenParameter.count
                        if (!res.isCache) {
                            val rebuild = CartItemMapper.rebuildItem(item, food, item.count, res)
                            if (rebuild != null && !CartItemMapper.isSameItem(item, rebuild)) {

                                // A rebuilt line that differs takes the old line's place, and a
                                // dialog is shown for each such line.
                                items.set(rebuild)
                                context.showAttentionDialog(R.string.one_or_more_items_are_changed) {
                                    addOkButton { }
                                }
                            }
                        }
                    }
                }
            }

            // A line with no matching food is dropped, as is an unpublished paid line; an
            // unpublished free line stays. Its promo-code offer is dropped too.
            if (food == null || (!food.isPublished && !item.isFreeItem())) {
                removeOfferForItem(item)
                items.remove()
                isChanged = true
                continue
            }

            // Modifiers from all categories are flattened into one list; a category with null
            // modifiers adds none.
            val flatModifiers = item.chosenParameter.categoryModifiers.flatMap { it.modifiers ?: emptyList() }
            if (!CartItemMapper.hasValidModifiers(food.chosenParameter, flatModifiers)) {
                removeOfferForItem(item)
                items.remove()
                isChanged = true
                continue
            }
        }
        if (isChanged) scheduleNotify()
        return isChanged
    }

    fun updatePromoWork(workPromoOffers: List<SpecialOffer>) {
        for (i in promoCodeOffers) {
            // An offer counts as working only if its id is in the given list.
            i.setOfferPromoWork(workPromoOffers.any { o -> o.id == i.id })
        }
    }

    fun addOrUpdateFood(food: Food?, notify: Boolean = false) {
        if (food == null) return
        // Parameters with modifiers always go through addFood, which adds to an existing line.
        if (food.isChosenParameterWithModifiers) {
            addFood(food)
            return
        }
        val cartItem = items.firstOrNull { food.chosenParameter.sameWithParameter(it.chosenParameter) && !it.isFreeItem() }
        // Otherwise the count is absolute. With a line of 3 and a food count of 2, notify false
        // gives 2 and notify true gives 5. A count of 0 removes the line. The flag changes only
        // the arithmetic; a notification is always scheduled.
        val newCount = food.parameterCount
        if (cartItem == null && newCount == 0) return
        if (cartItem == null) {
            val item = CartItem(food, food.chosenParameter, newCount)
            item.timestampCreate = System.currentTimeMillis()
            item.clearItemOffers()
            for (offer in food.chosenParameter.specialOffers) {
                item.addSpecialOffers(offer)
            }
            items.add(item)
        } else if (newCount == 0) {
            items.remove(cartItem)
        } else {
            if (notify) {
                cartItem.count = addCapped(cartItem.count, newCount)
            } else {
                cartItem.count = newCount
            }
        }
        scheduleNotify()
    }

    fun addItem(item: CartItem) {
        // The creation time is always overwritten. A line equal by isClone absorbs the count,
        // capped at 99, instead of being added.
        item.timestampCreate = System.currentTimeMillis()
        val cartItem = findClone(item)
        if (cartItem == null) items.add(item) else cartItem.count = addCapped(cartItem.count, item.count)
        scheduleNotify()
    }

    fun addPromoOffer(offer: SpecialOffer) {
        // Only promo offers are accepted, at most once per id.
        if (!offer.isPromo()) return
        if (promoCodeOffers.any { o -> offer.id == o.id }) return
        promoCodeOffers.add(offer)
        scheduleNotify()
    }

    fun addUpdateListener(updateListener: UpdateListener) {
        if (updateListeners.contains(updateListener)) return
        updateListeners.add(updateListener)
    }

    fun removeUpdateListener(updateListener: UpdateListener) {
        updateListeners.remove(updateListener)
    }

    fun removeUnavailableFreeItems(context: Context, offerManager: SpecialOfferManager) {
        // Free lines whose offer is missing from getAllOffers are removed, with a toast for each.
        // No notification is scheduled.
        val offers = getAllOffers().filter { o -> o.isFreeItemType() }
        val freeItems = items.filter { it.isFreeItem() }
        if (offers.isEmpty() && freeItems.isEmpty()) return
        val iterator = items.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (!item.isFreeItem()) continue
            val offer = offers.firstOrNull { o -> o.id == item.offerId }
            if (offer == null) {
                iterator.remove()
                Toast.makeText(context, TranslatedStrings.getString(R.string.basket_items_changed), Toast.LENGTH_SHORT).show()
            } else {
                val limit = offerManager.getMaxFreeItems(offer)
                // The count is taken from the live list, so lines already removed no longer add to
                // it. With a limit of 1 and two lines of 1, the first sees 2 and is removed; the
                // second sees 1 and stays.
                val currentCount = items.filter { it.offerId == offer.id }.sumOf { it.count }
                if (currentCount > limit) iterator.remove()
            }
        }
    }

    fun getPromoWorkOffers(onlyWork: Boolean = true): List<SpecialOffer> = if (onlyWork) promoCodeOffers.filter { o -> o.offerPromoWork } else promoCodeOffers

    /**
     * The cache is built from the items list only.
     */
    fun toBasketCache(): BasketCache = BasketCache(items)

    /** An order made of the basket has been sent: the basket starts again empty. */
    fun setOrdered(ordered: Boolean) {
        if (ordered) clearBasket(this)
    }

    fun clear(notify: Boolean = false) {
        // Empties lines and all offer lists but keeps the discount, and always schedules a
        // notification.
        items.clear()
        promoOffers.clear()
        promoCodeOffers.clear()
        freeItemOffers.clear()
        scheduleNotify()
    }

    fun decrementParameter(parameterId: Int) {
        // Acts on the first line without modifiers for the parameter; a line reaching zero is
        // removed.
        val found = items.firstOrNull { it.parameterId == parameterId && it.chosenParameter.modifiersCount == 0 } ?: return
        found.decCount()
        if (found.count <= 0) removeItem(found)
        scheduleNotify()
    }

    /**
     * Puts an edited line (same creation time) in place of the old one, or joins it to an equal line; a line the
     * basket does not hold yet (a gift configured from the picker) is added.
     */
    fun updateItem(item: CartItem) {
        // The line to replace is matched by creation time together with the free flag.
        val index = items.indexOfFirst { it.timestampCreate == item.timestampCreate && it.isFreeItem() == item.isFreeItem() }
        if (index < 0) return addItem(item)
        val old = items[index]
        // Another paid line equal to the edited one absorbs its count, capped at 99, and the old
        // position is dropped. Otherwise the edited line takes the old line's place.
        val clone = items.firstOrNull { it !== old && !it.isFreeItem() && it.isClone(item) }
        if (clone != null) {
            clone.count = addCapped(clone.count, item.count)
            items.removeAt(index)
        } else {
            items[index] = item
        }
        scheduleNotify()
    }

    fun getPromoOffers(): List<SpecialOffer> = promoCodeOffers

    /**
     * Branch offers come first, followed by only those promo-code offers that are marked working.
     */
    fun getAllOffers(): List<SpecialOffer> = promoOffers + getPromoWorkOffers(true)

}
