/*
 * Shows a food's modifier choices, tracks the user's picks and price, and then either adds the
 * food to the basket or saves the changes back to an existing cart item. In onViewCreated the food
 * comes from the EXTRA_FOOD parcelable, or else from a cart item matched against OfferCache branch
 * data. Each parameter's category modifiers are then cloned into a map keyed by parameter id.
 * Selections change only those clones, through ModifierRules, and after each change the button
 * price and the adapter are rebuilt from the chosen parameter's entry. The clones are copied back
 * onto the food only when a confirm click finds no rule violation.
 */
package app.modifiers

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.foods.CategoryModifiers
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.foods.Macros
import com.foodsoul.data.dto.foods.Modifier
import com.foodsoul.presentation.feature.menu.view.FoodItemView
import com.foodsoul.presentation.feature.modifiers.view.HeaderMacrosView
import com.foodsoul.presentation.feature.modifiers.view.ModifierView

import app.cart.OrderGate
import app.cart.ModifierRules

import app.cart2.CartItemMapper
import app.cart2.ModifierGrouper

import app.modifiers.list.ModifiersAdapter

import app.recycler.ListItemAnimator

import app.pricing.FoodCalculator

import app.di.AppComponent

import app.dialog.ActivityFieldNames
import app.dialog.getRouter
import app.dialog.showAttentionMessageFor
import app.dialog.showShopClosedFor
import app.dialog.showChildBottomDialog
import app.dialog.setVisibilityState

import app.dialog2.addOkButton

import app.prefs.SettingsPreferences

import app.viewbinding.BasketModifiersBinding

import app.base.BaseFragment

import kz.FoodSoul.AtyrauHutorok.R

import offers.cache.OfferCache

class ModifiersFragment : BaseFragment() {

    /**
     * Cleared in both onDestroyView and onDestroy, so getBinding may only be called between
     * onCreateView and onDestroyView.
     */
    private var binding: BasketModifiersBinding? = null
    private var adapter: ModifiersAdapter? = null

    private var food: Food? = null
    // Working copies of each parameter's category modifiers, keyed by parameter id
    private val modifiersByParameterId = mutableMapOf<Int, List<CategoryModifiers>>()
    // True when the screen edits an item that is already in the cart
    private var fromCart: Boolean = false

    /**
     * Matches the EXTRA_CART_ITEM argument to a food in the cached branch data, restores the
     * item's chosen parameter and attaches the branch modifiers to the food's parameters. A match
     * sets fromCart, which makes setupViews show the save button instead of the add button.
     */
    private fun resolveFood(): Food? {
        val branchData = OfferCache.branchData
        val cartItem = arguments?.getSerializable("EXTRA_CART_ITEM") as? CartItem
        val result = CartItemMapper.findFoodForItem(cartItem, branchData, false)?.apply {
            cartItem?.chosenParameter?.let { chosenParameter = it }
        }
        if (result != null) {
            fromCart = true
            ModifierGrouper().let { grouper ->
                branchData?.modifiers?.let { modifiers ->
                    grouper.assignModifiersToParameters(result, modifiers, grouper.toSparseArray(modifiers))
                }
            }
        }
        return result
    }

    private fun setupViews() {
        // Runs only after onViewCreated has stored a food; otherwise nothing is set up.
        val food = this.food ?: return

        val isOnlyInforming = food.isOnlyInforming

        getBinding().modifiersToolbar.title = ActivityFieldNames.getTitle(SettingsPreferences.activityField)
        getBinding().modifiersToolbar.setNavigationClickListener {
            getRouter().navigateBack()
        }

        // In the action callback, FAVOURITE shows the chosen parameter's macros. COUNTER changes
        // the quantity, so the price is recomputed and the list is re-submitted with isBinding
        // set.
        this.adapter = ModifiersAdapter(
            food,
            ModifierListener(),
            { type ->
                when (type) {
                    FoodItemView.ActionType.FAVOURITE -> showMacros(food.chosenParameter)
                    FoodItemView.ActionType.COUNTER -> {
                        updatePrice()
                        refreshAdapter(isBinding = true)
                    }
                    else -> {}
                }
            },
            { refreshAdapter() },
            fromCart
        )
        // Fills the adapter from the working copies before it is attached to the recycler below.
        refreshAdapter()

        getBinding().modifierRecycler.adapter = adapter
        getBinding().modifierRecycler.layoutManager = LinearLayoutManager(context)

        getBinding().modifierRecycler.smoothScrollToPosition(0)
        getBinding().modifierRecycler.itemAnimator = ListItemAnimator()

        // At most one of the two buttons is visible, and an isOnlyInforming food hides both.
        if (fromCart) {
            getBinding().modifierButton.setVisibilityState(false)
            getBinding().modifierButtonForBasket.setVisibilityState(!isOnlyInforming)
            getBinding().modifierButtonForBasket.text = getString(R.string.modifier_add_basket_item)
        } else {
            getBinding().modifierButton.setVisibilityState(!isOnlyInforming)
            getBinding().modifierButtonForBasket.setVisibilityState(false)
        }

        getBinding().modifierButtonForBasket.setOnClickListener { view ->
            onSaveCartItemClick(food, view)
        }

        getBinding().modifierButton.setOnClickListener { view ->
            onAddToBasketClick(food, view)
        }
    }

    /**
     * Checks the order gate first, then validates the working copies. If no map entry exists for
     * the chosen parameter, it returns without any feedback.
     */
    private fun onSaveCartItemClick(food: Food, view: View) {
        if (!OrderGate.canPlaceOrder()) {
            showShopClosedFor()
            return
        }
        val modifiers = modifiersByParameterId[food.chosenParameterId] ?: return
        val violation = ModifierRules.findViolation(modifiers)
        if (violation == null) {
            // The food's chosen parameter is overwritten only on a passing check, so a rejected
            // selection leaves the food unchanged.
            food.chosenParameter.categoryModifiers = modifiers
            // The quantity comes from modifierCount, which starts at 1 in onViewCreated and is
            // changed through the counter.
            food.parameterCount = food.modifierCount
            // The cart item is read again from the arguments, refreshed in place with the edited
            // food and passed to basket.updateItem.
            arguments?.getSerializable("EXTRA_CART_ITEM")?.let { serializable ->
                val cartItem = serializable as CartItem
                cartItem.refresh(food, food.chosenParameter)
                basket.updateItem(cartItem)
            }
            getRouter().navigateBack()
        } else {
            showAttentionMessageFor(violation) {
                addOkButton { }
            }
        }
    }

    /**
     * Follows the same path as the save flow, but adds the food to the basket as a new entry.
     */
    private fun onAddToBasketClick(food: Food, view: View) {
        if (!OrderGate.canPlaceOrder()) {
            showShopClosedFor()
            return
        }
        val modifiers = modifiersByParameterId[food.chosenParameterId] ?: return
        val violation = ModifierRules.findViolation(modifiers)
        if (violation == null) {
            food.chosenParameter.categoryModifiers = modifiers
            food.parameterCount = food.modifierCount
            basket.addFood(food)
            getRouter().navigateBack()
        } else {
            showAttentionMessageFor(violation) {
                addOkButton { }
            }
        }
    }

    private fun showMacros(macros: Macros) {
        val view = HeaderMacrosView.create(context)
        view.setMacros(macros, showGramWeight = true)
        showChildBottomDialog(view)
    }

    private fun updatePrice() {
        val food = this.food ?: return
        // Prices with the working copies. A missing entry is priced as having no modifiers.
        val modifiers = modifiersByParameterId[food.chosenParameterId].orEmpty()
        getBinding().modifierButton.price = FoodCalculator.calculatePrice(food, modifiers)
    }

    /**
     * isBinding is true only for counter changes and configuration changes; other refreshes use
     * the default false.
     */
    private fun refreshAdapter(isBinding: Boolean = false) {
        val food = this.food ?: return
        val modifiers = modifiersByParameterId[food.chosenParameterId].orEmpty()
        adapter?.setFood(food)
        adapter?.submitModifiers(modifiers, isBinding)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        refreshAdapter(isBinding = true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = BasketModifiersBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    /**
     * Dropping food and the working copies means the next onViewCreated rebuilds everything from
     * the arguments.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        food = null
        adapter = null
        modifiersByParameterId.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // EXTRA_FOOD takes precedence. With neither argument resolving to a food, the method
        // returns, and the screen gets no adapter, buttons or price.
        val food = getFoodArgument() ?: resolveFood() ?: return

        // clearModifiers runs on each parameter before its modifiers are cloned, so the working
        // copies are taken after that reset.
        food.parameters?.forEach { it.clearModifiers() }
        this.food = food

        // Every new view starts at a quantity of 1, whatever quantity the cart item had.
        food.modifierCount = 1

        modifiersByParameterId.clear()
        food.parameters?.forEach { parameter ->
            val modifiers = parameter.categoryModifiers.map { it.clone() }
            modifiersByParameterId[parameter.parameterId] = modifiers
        }

        // Resets this ModifierRules flag each time the screen's view is created.
        ModifierRules.setUnlimitedErrorShown(false)

        setupViews()

        updatePrice()
    }

    /**
     * Receives callbacks from the modifier rows. Every path ends by recomputing the price and
     * re-submitting the list, so the UI follows the working copies.
     */
    private inner class ModifierListener : ModifierView.Listener {
        override fun onCategoryModifierSelected(
            categoryModifiers: CategoryModifiers,
            selectedModifier: Modifier,
            onSelected: () -> Unit
        ) {
            // A non-null violation is shown to the user. The add-modifier analytics event is sent
            // only when selectModifier returns null.
            val violation = ModifierRules.selectModifier(categoryModifiers, selectedModifier, onSelected)
            if (violation != null) {
                this@ModifiersFragment.showAttentionMessageFor(violation) {
                    addOkButton { }
                }
            } else {
                app.analytics2.FoodItemEvents.onAddModifiers()
            }
            updatePrice()
            refreshAdapter()
        }

        override fun onModifierRemoved(modifier: Modifier, removeRequest: () -> Unit) {
            // A modifier whose count is already 0 is neither deselected nor logged, but the price
            // and list are still refreshed.
            if (modifier.count != 0) {
                app.analytics2.FoodItemEvents.onRemoveModifiers()
                ModifierRules.deselectModifier(modifier, removeRequest)
            }
            updatePrice()
            refreshAdapter()
        }

        override fun onModifierClicked(modifier: Modifier) {
            showMacros(modifier)
        }
    }

    override fun injectComponent(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    /**
     * Throws if called while no view exists.
     */
    private fun getBinding() = binding!!

    private fun getFoodArgument() = arguments?.getParcelable<Food>("EXTRA_FOOD")

    /**
     * Each factory sets exactly one argument key. The cart-item variant relies on resolveFood
     * because it has no EXTRA_FOOD.
     */
    companion object Factory {

        fun newInstanceForCartItem(cartItem: CartItem): ModifiersFragment {
            return ModifiersFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("EXTRA_CART_ITEM", cartItem)
                }
            }
        }

        fun newInstanceForFood(food: Food): ModifiersFragment {
            return ModifiersFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("EXTRA_FOOD", food)
                }
            }
        }
    }
}
