/*
 * Builds and shows the list for one food's modifier screen. The list has a food header row, an
 * optional multiplier description row, and category titles each followed by their modifier rows
 * (or an empty row), then an energy title and macros row when the calculated macros call for them.
 * submitModifiers builds the rows and hands them to an AsyncListDiffer, whose currentList then
 * drives view types, item count and binding. Holders read the shared food, categories and canEdit
 * fields at bind time, so a food passed to setFood is used from the next bind on.
 */
package app.modifiers.list

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.cart.TranslatedStrings
import app.dialog.setVisibilityState
import app.pricing.FoodCalculator
import app.prefs.SettingsPreferences
import app.ui.diff.DiffItem
import com.foodsoul.data.dto.foods.CategoryModifiers
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.foods.Modifier
import com.foodsoul.data.dto.foods.SelectType
import com.foodsoul.presentation.base.view.base.BaseTextView
import com.foodsoul.presentation.feature.menu.view.FoodItemView
import com.foodsoul.presentation.feature.modifiers.view.HeaderMacrosView
import com.foodsoul.presentation.feature.modifiers.view.ModifierView
import kz.FoodSoul.AtyrauHutorok.R
import layout.GroupPosition

class ModifiersAdapter(
    private var food: Food,
    private val listener: ModifierView.Listener,
    private val headerChangeListener: (FoodItemView.ActionType) -> Unit,
    private val needRedrawParametersListener: () -> Unit,
    private val canEdit: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var recyclerView: RecyclerView? = null
    /**
     * Last list given to submitModifiers, possibly null; MacrosHolder binds nothing while it is
     * null.
     */
    private var categories: List<CategoryModifiers>? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    private val diffCallback = DiffCallback()
    /**
     * The differ diffs off the main thread and dispatches updates to this adapter; every position
     * lookup below goes through its currentList.
     */
    private val differ = AsyncListDiffer(this, diffCallback)

    private val currentList: List<DiffItem>
        get() = differ.currentList

    // carries the counts of the old modifiers over to the new modifiers with the same id
    private fun copyItemCounts(old: List<CategoryModifiers>, new: List<CategoryModifiers>) {
        // With either side empty nothing is copied, so the first submit keeps the counts the new
        // modifiers already have.
        if (old.isEmpty() || new.isEmpty()) {
            return
        }

        // Flattens all categories into one list; categories with a null modifier list add nothing.
        val oldModifiers = ArrayList<Modifier>().apply {
            old.forEach { it.modifiers?.let { modifiers -> addAll(modifiers) } }
        }
        val newModifiers = ArrayList<Modifier>().apply {
            new.forEach { it.modifiers?.let { modifiers -> addAll(modifiers) } }
        }
        // A linear search per new modifier: on duplicate ids the first old match wins, and
        // modifiers with no match keep their own itemCount. E.g. old id 5 count 2 gives new id 5
        // itemCount 2.
        newModifiers.forEach { newModifier ->
            val oldModifier = oldModifiers.firstOrNull { it.id == newModifier.id }
            oldModifier?.let { newModifier.itemCount = it.count }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (val item = currentList[position]) {
            is FoodItem -> TYPE_FOOD
            is CategoryItem -> TYPE_TITLE
            is EmptyItem -> TYPE_EMPTY
            is EnergyTitleItem -> TYPE_TITLE
            is MacrosItem -> TYPE_MACROS
            is MultiplierItem -> TYPE_HEADER
            is ModifierItem -> when (item.category.selectType) {
                SelectType.ALL_ONE -> TYPE_ONE_ALL
                SelectType.ONE_ONE -> TYPE_ONE
                SelectType.ALL_UNLIMITED -> TYPE_ANY
                SelectType.ONE_UNLIMITED -> TYPE_ANY
            }
            else -> TYPE_EMPTY
        }
    }

    /**
     * Rebuilds the whole row list from categories; isExpanded is passed only to the food header
     * row.
     */
    fun submitModifiers(categories: List<CategoryModifiers>?, isExpanded: Boolean) {
        this.categories = categories
        val newList = mutableListOf<DiffItem>()
        // The header is always at position 0, which is why the modifier notify listener refreshes
        // from position 1.
        newList.add(FoodItem(TYPE_FOOD, isExpanded))

        val newCategories = categories ?: emptyList()

        // A null or empty list yields just the header and one EmptyItem, with no multiplier row.
        if (newCategories.isEmpty()) {
            newList.add(EmptyItem(TYPE_EMPTY))
        } else {
            val isModifiersMultiplier =
                SettingsPreferences.isOffersSectionFlag(food.cartSettings?.modifiersMultiplier)

            if (isModifiersMultiplier) {
                newList.add(MultiplierItem(TYPE_HEADER))
            }

            // copy only item counts
            copyItemCounts(currentList.mapNotNull { (it as? CategoryItem)?.categoryModifiers }, newCategories)

            // A category with a null or empty modifier list adds neither a title nor rows. E.g. A
            // [m1, m2], B [] gives title A, m1, m2.
            newCategories.forEach { category ->
                category.modifiers?.forEachIndexed { index, modifier ->
                    // the first modifier of a category is preceded by the category title
                    if (index == 0) {
                        newList.add(CategoryItem(category))
                    }
                    newList.add(ModifierItem(category, modifier))
                }
            }
        }
        // Macros come from the raw categories argument, which may be null. The energy title and
        // macros rows are appended last, only when ifMacros is true.
        val newMacros = FoodCalculator.calculateMacros(food, categories)
        if (newMacros.ifMacros()) {
            newList.add(EnergyTitleItem(TYPE_TITLE))
            newList.add(MacrosItem(TYPE_MACROS))
        }
        // Because ModifierItem.hash is random, every modifier row present in both lists is
        // reported changed and rebound.
        differ.submitList(newList)


    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * MultiplierItem has no branch here; its holder sets its text once, when it is created.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = currentList[position]) {
            is FoodItem -> (holder as? ChildHolder)?.bindFood(food)
            is CategoryItem -> (holder as? TitleHolder)?.bindTitle(item.categoryModifiers.name)
            is ModifierItem -> (holder as? ModifierHolder)?.bindModifier(item)
            is MacrosItem -> (holder as? MacrosHolder)?.bindMacros()
            is EnergyTitleItem -> (holder as? TitleHolder)?.bindTitle(
                TranslatedStrings.getString(R.string.modifier_energy_value_title)
            )
            is EmptyItem -> Unit
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_MACROS -> MacrosHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.list_item_macros, parent, false)
            )
            TYPE_FOOD -> ChildHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.list_item_child, parent, false)
            )
            TYPE_HEADER -> DescriptionHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.list_item_modifier_description, parent, false)
            )
            TYPE_TITLE -> TitleHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.list_item_modifier_title, parent, false)
            )
            TYPE_ANY -> ModifierHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.list_item_modifiers, parent, false)
            )
            TYPE_ONE -> ModifierHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.list_one_item_modifiers, parent, false)
            )
            TYPE_ONE_ALL -> ModifierHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.list_one_all_item_modifiers, parent, false)
            )
            TYPE_EMPTY -> EmptyHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.list_item_modifier_empty, parent, false)
            )
            else -> ModifierHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.list_item_modifier_title, parent, false)
            )
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
        // Drops any callbacks or messages still queued on the main handler.
        mainHandler.removeCallbacksAndMessages(null)
    }

    override fun getItemCount(): Int {
        return currentList.size
    }

    /**
     * Only swaps the reference without notifying, so rows show the new food when they are next
     * bound.
     */
    fun setFood(food: Food) {
        this.food = food
    }

    inner class ChildHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val foodItemView: FoodItemView = itemView as FoodItemView

        init {
            foodItemView.setMode(FoodItemView.Mode.MODIFIERS)
            foodItemView.setChangeListener(headerChangeListener)
            foodItemView.setNeedRedrawParametersListener(needRedrawParametersListener)
            foodItemView.setReadOnly(!canEdit)
        }

        /**
         * Before binding, chosenParameterPosition is synced to the index of chosenParameter.
         * indexOf yields -1 when it is not in the list; the position is left untouched when there
         * are no parameters.
         */
        fun bindFood(food: Food) {
            if ((food.parameters?.size ?: 0) > 0) {
                food.chosenParameterPosition = food.parameters?.indexOf(food.chosenParameter) ?: 0
            }
            foodItemView
                .setData(food, needCheckFlag = canEdit)
        }
    }

    inner class ModifierHolder(itemView: View)
        : RecyclerView.ViewHolder(itemView) {

        private val modifierView: ModifierView = itemView as ModifierView

        init {
            // A change reported by any modifier view refreshes every row after the header. With 6
            // rows, that is positions 1 to 5.
            modifierView.setNotifyListener {
                notifyItemRangeChanged(1, itemCount - 1)
            }
        }

        fun bindModifier(modifierItem: ModifierItem) {
            modifierView.bind(food, modifierItem.category, modifierItem.modifier, listener)

            if (canEdit) {
                modifierView.enableEditMode()
            }

            if (food.isOnlyInforming) {
                modifierView.setInformingMode()
            }

            // The group position comes from the neighbours in the current list, and getOrNull
            // absorbs out-of-range indexes. E.g. title, m1, m2, m3, title gives m1 FIRST, m2
            // INSIDE and m3 LAST, while a lone modifier between titles is ALONE.
            val list = currentList
            val position = adapterPosition
            val prevItem = list.getOrNull(position - 1)
            val nextItem = list.getOrNull(position + 1)

            val isModifierPrevItem = prevItem is ModifierItem
            val isModifierNextItem = nextItem is ModifierItem
            val groupPosition = when {
                !isModifierPrevItem && !isModifierNextItem -> GroupPosition.ALONE
                isModifierPrevItem && !isModifierNextItem -> GroupPosition.LAST
                !isModifierPrevItem && isModifierNextItem -> GroupPosition.FIRST
                else -> GroupPosition.INSIDE
            }

            // A divider shows under every row of a group except its last, and never under a lone
            // row.
            val isDividerShown = groupPosition == GroupPosition.FIRST ||
                    groupPosition == GroupPosition.INSIDE

            with(modifierView) {
                divider.setVisibilityState(isDividerShown)
                setGroupPosition(groupPosition)
            }
        }
    }

    inner class DescriptionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            // Runs once per holder, so the text and click handler reflect the food's cartSettings
            // at creation time.
            with(food.cartSettings) {
                val modifirMultiplier = this?.modifiersMultiplier
                itemView.findViewById<View>(R.id.hide)!!
                    .setOnClickListener { view ->
                        onHideClick(modifirMultiplier, view)
                    }

                val modifierMultiplierTitle: TextView = itemView.findViewById<BaseTextView>(R.id.modifiers_multiplier_title)!!
                // A null cartSettings or a false modifiersMultiplier selects the not-multiplier
                // description.
                val title: String = if (this != null && modifiersMultiplier)
                    TranslatedStrings.getString(R.string.modifiers_description)
                else
                    TranslatedStrings.getString(R.string.modifiers_not_multiplier_description)

                modifierMultiplierTitle.text = title
            }
        }

        /**
         * Removes the multiplier row from a copy of the current list and passes the flag to
         * setOffersFlags. The next submitModifiers adds the row back only if isOffersSectionFlag
         * returns true for that value.
         */
        private fun onHideClick(modifirMultiplier: Boolean?, view: View) {
            val newList = differ.currentList.toMutableList()
            newList.removeAll { it is MultiplierItem }
            SettingsPreferences.setOffersFlags(modifirMultiplier)
            differ.submitList(newList)
        }
    }

    inner class MacrosHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val macrosView: HeaderMacrosView = itemView.findViewById<HeaderMacrosView>(R.id.macros_header)!!

        /**
         * Recomputes macros from the stored categories on every bind, so the view follows the
         * latest submitModifiers call.
         */
        fun bindMacros() {
            categories?.let {
                val macros = FoodCalculator.calculateMacros(food, it)
                macrosView.setMacros(macros)
            }
        }
    }

    inner class EmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class TitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val textView: TextView = itemView.findViewById<TextView>(R.id.item_modifier_text)!!

        fun bindTitle(text: String) {
            textView.text = text
        }
    }

    /**
     * Items match by diffId. Their contents match only when the hash values are equal, which the
     * random ModifierItem hash makes effectively never happen for modifier rows.
     */
    class DiffCallback : DiffUtil.ItemCallback<DiffItem>() {

        override fun areItemsTheSame(oldItem: DiffItem, newItem: DiffItem): Boolean {
            return oldItem.diffId == newItem.diffId
        }

        override fun areContentsTheSame(oldItem: DiffItem, newItem: DiffItem): Boolean {
            return oldItem.hash == newItem.hash
        }
    }

    companion object {

        /**
         * The view type values only need to be distinct from one another; TYPE_MACROS uses -1.
         */
        private const val TYPE_FOOD = 1
        private const val TYPE_HEADER = 2
        private const val TYPE_TITLE = 3
        private const val TYPE_EMPTY = 4
        private const val TYPE_ONE_ALL = 5
        private const val TYPE_ONE = 6
        private const val TYPE_ANY = 7
        private const val TYPE_MACROS = -1
    }
}
