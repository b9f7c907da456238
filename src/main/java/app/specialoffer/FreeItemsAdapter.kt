/*
 * Shows a list of free cart items for a special offer and lets the user pick them. When maxItems
 * is 1 the rows act as a radio group; otherwise each row has a counter, and the counts across all
 * rows may not add up to more than maxItems. Every tap or counter change sets the count on the
 * CartItem objects held in cartItems, fires changeListener, and then calls rebindHolders so every
 * created holder repaints from the new totals. Rows whose chosen parameter has modifier groups
 * skip local selection and pass the item to clickListener instead. submitItems replaces the list
 * and clears the radio selection, and getSelectedItems reads back whatever has a positive count.
 */
package app.specialoffer

import app.dialog.accentColor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.dialog.hide
import app.dialog.isNullOrEmpty
import app.dialog.resolveThemeColor
import app.dialog.setVisibilityState
import app.dialog.show
import app.ui.BackgroundDrawables
import app.ui.diff.DiffCallback
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.presentation.base.view.CounterView
import com.foodsoul.presentation.base.view.PrimaryButtonView
import com.foodsoul.presentation.base.view.WebImageView
import com.foodsoul.presentation.base.view.base.BaseImageView
import com.foodsoul.presentation.base.view.base.BaseTextView
import kz.FoodSoul.AtyrauHutorok.R

class FreeItemsAdapter : RecyclerView.Adapter<FreeItemsAdapter.FreeItemViewHolder>() {

    /**
     * Receives the item of a row that has modifier groups, from either a row tap or the modifiers
     * button.
     */
    var clickListener: ((CartItem) -> Unit)? = null
    /**
     * Fired after any count change from a tap or the counter; it takes no arguments, so listeners
     * read the state back through getSelectedItems.
     */
    var changeListener: (() -> Unit)? = null

    private val cartItems = mutableListOf<CartItem>()
    /**
     * Every holder ever created, so rebindHolders can refresh rows other than the one that
     * changed; each row's enabled state depends on the counts of all items.
     */
    private val holders = mutableListOf<FreeItemViewHolder>()
    /**
     * Cap on the sum of counts across all items, read at bind time and on each increment.
     */
    var maxItems = 1

    /**
     * Adapter position of the radio-selected row in single-choice mode, or -1 when none; only
     * onItemClicked and submitItems change it.
     */
    private var selectedPosition = -1

    /**
     * Items come back in list order and are the same objects the adapter mutates.
     */
    fun getSelectedItems(): List<CartItem> {
        val items = mutableListOf<CartItem>()
        for (cartItem in cartItems) {
            if (cartItem.count > 0) {
                items.add(cartItem)
            }
        }
        return items
    }

    fun rebindHolders() {
        for (holder in holders) {
            // Skips holders that are detached or not yet bound, whose adapterPosition is -1 or
            // outside the current list.
            if (holder.adapterPosition in 0..cartItems.lastIndex) {
                holder.bind(cartItems[holder.adapterPosition])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FreeItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.list_item_special_offer_free, parent, false)
        // Registers the holder for rebindHolders before it is ever bound.
        return FreeItemViewHolder(view).also {
            holders += it
        }
    }

    override fun onBindViewHolder(holder: FreeItemViewHolder, position: Int) {
        holder.bind(cartItems[position])
    }

    override fun getItemCount(): Int = cartItems.size

    fun submitItems(items: List<CartItem>) {
        // The diff is computed against the old contents before they are replaced, and it is
        // dispatched afterwards so that rebinds read the new list.
        val diffCallback = DiffCallback(cartItems, items)
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        cartItems.clear()
        cartItems += items
        // A previous radio choice would point at a position in the old list, so it is cleared.
        selectedPosition = -1
        diffResult.dispatchUpdatesTo(this)
    }

    inner class FreeItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private var item: CartItem? = null
        /**
         * True when the chosen parameter carries modifier group ids; such rows show only the
         * modifiers button.
         */
        private var hasModifiers = false

        private val image: WebImageView = itemView.findViewById(R.id.item_free_image)!!
        private val name: BaseTextView = itemView.findViewById(R.id.item_free_name)!!
        private val description: BaseTextView = itemView.findViewById(R.id.item_free_description)!!
        private val weight: BaseTextView = itemView.findViewById(R.id.item_free_weight)!!
        private val divider: View = itemView.findViewById(R.id.item_free_divider)!!
        private val counterView: CounterView = itemView.findViewById(R.id.item_free_count)!!
        private val selectedView: BaseImageView =
            itemView.findViewById(R.id.item_free_radiobutton)!!
        private val modifiersView: PrimaryButtonView = itemView.findViewById(R.id.item_free_shadow_button)!!

        /**
         * Both colors are resolved from the theme once per holder, on first use.
         */
        private val selectedColor = lazy { itemView.context.accentColor }
        private val emptyIconColor = lazy {
            itemView.context.resolveThemeColor(R.attr.colorEmptyIconMain)
        }

        init {
            modifiersView.setOnClickListener(::onModifiersClicked)
            itemView.setOnClickListener(::onItemClicked)
            image.background = BackgroundDrawables.createBackground(itemView.context)
            counterView.setListener(object : CounterView.CounterListener {
                // updateControls disables the decrement button at zero; rebinding afterwards
                // re-enables increments on every row once the total drops below maxItems.
                override fun onDecrement() {
                    item?.decCount()
                    changeListener?.invoke()
                    rebindHolders()
                }

                override fun onIncrement() {
                    // An increment is refused once the total across all items reaches maxItems,
                    // for example counts 2 and 1 with maxItems 3.
                    if (getTotalItemsCount() >= maxItems) {
                        return
                    }
                    item?.incCount()
                    changeListener?.invoke()
                    rebindHolders()
                }
            })
        }

        private fun onModifiersClicked(view: View) {
            if (!hasModifiers) {
                return
            }

            invokeClickListener()
        }

        private fun onItemClicked(view: View) {
            val item = this.item ?: return
            // Rows with modifiers never change counts here; the click listener handles them.
            if (hasModifiers) {
                invokeClickListener()
                return
            }

            // Multi-choice taps toggle only between 0 and 1; a row whose counter is at 2 or more
            // keeps its count, yet changeListener still fires.
            if (!isSingleChoice()) {
                when (item.count) {
                    0 -> {
                        item.count = 1
                        rebindHolders()
                    }
                    1 -> {
                        item.count = 0
                        rebindHolders()
                    }
                }
                changeListener?.invoke()
                return
            }

            // In single choice, all counts are cleared first, so at most one item ends up with
            // count 1.
            cartItems.forEach {
                it.count = 0
            }
            // Tapping the selected row again deselects it: with selectedPosition 2, tapping row 2
            // gives -1 and count 0, while tapping row 4 gives 4 and count 1.
            if (selectedPosition == adapterPosition) {
                selectedPosition = -1
                item.count = 0
            } else {
                selectedPosition = adapterPosition
                item.count = 1
            }
            // This row is painted at once; rebindHolders then repaints the previously selected row
            // as unselected.
            setSelectedIndicator(selectedPosition == adapterPosition)
            changeListener?.invoke()
            rebindHolders()
        }

        /**
         * With maxItems 3 and counts 1 and 2, the total of 3 disables increments and the row
         * itself on every row, while decrement stays enabled only where the count is above 0.
         */
        private fun updateControls() {
            val item = this.item ?: return
            val itemsCount = getTotalItemsCount()
            val canAdd = itemsCount < maxItems
            counterView.setIncrementEnabled(canAdd)
            counterView.setDecrementEnabled(item.count > 0)
            // A disabled row ignores taps, which stops a tap from adding an item once the cap is
            // reached.
            itemView.isEnabled = canAdd
        }

        fun bind(item: CartItem) {
            this.item = item
            hasModifiers = !item.chosenParameter.modifiersGroupsId.isNullOrEmpty()
            image.loadImage(item.image, crossFade = true)
            name.text = item.name
            description.setVisibilityState(item.description.isNotEmpty())
            description.text = item.description
            weight.text = item.chosenParameter.fullDescription

            counterView.count = item.count

            // The last row hides its divider, judged by comparing adapterPosition with the current
            // item count.
            if (adapterPosition == itemCount - 1) {
                divider.hide()
            } else {
                divider.show()
            }

            if (hasModifiers) {
                modifiersView.setVisibilityState(true)
                counterView.setVisibilityState(false)
                selectedView.setVisibilityState(false)
            } else {
                modifiersView.setVisibilityState(false)
                counterView.setVisibilityState(!isSingleChoice())
                selectedView.setVisibilityState(isSingleChoice())
            }

            // In radio mode rows stay tappable, because a tap replaces the selection instead of
            // adding to the total.
            if (isSingleChoice()) {
                setSelectedIndicator(adapterPosition == selectedPosition)
                itemView.isEnabled = true
            } else {
                updateControls()
            }
        }

        private fun setSelectedIndicator(selected: Boolean) {
            selectedView.setImageColor(if (selected) selectedColor() else emptyIconColor())
        }

        private fun emptyIconColor(): Int = emptyIconColor.value

        private fun selectedColor(): Int = selectedColor.value

        private fun invokeClickListener() {
            item?.let {
                clickListener?.invoke(it)
            }
        }
    }

    /**
     * Total chosen across all items, compared against maxItems.
     */
    private fun getTotalItemsCount(): Int = cartItems.sumBy { it.count }

    // With a single allowed item the list behaves like a radio group.
    private fun isSingleChoice(): Boolean = maxItems == 1
}
