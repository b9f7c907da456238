/*
 * Wraps a FreeItemsAdapter in a vertical RecyclerView and presents it as a single view. The
 * listener and maxItems setters forward each value to the adapter. setItems hands the adapter a
 * fresh list with every count at zero, and selectedItems reads back the chosen items.
 */
package app.specialoffer

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.AttrRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.foodsoul.data.dto.cart.CartItem
import kz.FoodSoul.AtyrauHutorok.R

class FreeItemsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val adapter = FreeItemsAdapter()
    private val recyclerView: RecyclerView

    /**
     * Kept in the backing field too, so the getter returns what was last set.
     */
    var changeListener: (() -> Unit)? = null
        set(value) {
            adapter.changeListener = value
            field = value
        }

    var clickListener: ((CartItem) -> Unit)? = null
        set(value) {
            adapter.clickListener = value
            field = value
        }

    /**
     * Forwarded to the adapter, which reads it when rows are bound or counters change.
     */
    var maxItems: Int = 1
        set(value) {
            adapter.maxItems = value
            field = value
        }

    init {
        inflate(context, R.layout.custom_special_offer_free_items, this)
        recyclerView = findViewById<RecyclerView>(R.id.special_offer_free_items_list)!!
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context)
    }

    fun setItems(items: List<CartItem>) {
        // The adapter mutates counts in place, so it receives the results of CartItem::clone with
        // counts reset to zero; every submitted list starts with nothing chosen.
        val interactionItems = items.mapTo(mutableListOf(), CartItem::clone).onEach {
            it.count = 0
        }
        adapter.submitItems(interactionItems)
    }

    /**
     * Items with a count above zero, in list order.
     */
    val selectedItems: List<CartItem> get() {
        return adapter.getSelectedItems()
    }
}
