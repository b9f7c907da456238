package com.foodsoul.presentation.feature.menu.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapter.SpecialOffersAdapter
import app.basket.CartManager
import app.cart.BonusCalculator
import app.cart.TranslatedStrings
import app.menu.list.CategoryLabelAdapter
import app.menu.list.CategoryMenuAdapter
import app.menu.list.FoodListAdapter
import app.menu.list.LabelAdapter
import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import com.foodsoul.data.dto.foods.CategoryFood
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.foods.Label
import com.foodsoul.data.dto.foods.LightCategoryFood
import com.foodsoul.data.dto.foods.Macros
import com.foodsoul.presentation.base.view.PickupDeliverySwitcherView
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import com.foodsoul.presentation.feature.modifiers.view.HeaderMacrosView
import favorites.FavoriteManager
import kz.FoodSoul.AtyrauHutorok.R

/**
 * The menu screen (root of fragment_menu): toolbar, the Delivery/Pickup/Addresses switcher, a header with the
 * chosen branch (a tap opens its terms), the bar of dish labels that filters the dishes, the informing
 * special offers, the expandable category list under pull-to-refresh and the basket button.
 */
class MenuView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    val toolbar: FSToolbar
    private val switcher: PickupDeliverySwitcherView
    private val headerSummary: TextView
    private val offlineBanner: TextView
    private val categoryLabelsList: RecyclerView
    private val labelsList: RecyclerView
    private val offersList: RecyclerView
    private val refreshLayout: SwipeRefreshLayout
    private val recycler: RecyclerView
    private val progress: ProgressBar
    private val basketButton: BasketButtonView

    private var menuAdapter: CategoryMenuAdapter? = null
    private var offersAdapter: SpecialOffersAdapter? = null
    private val labelAdapter = LabelAdapter { label -> selectLabel(label) }
    private val categoryLabelAdapter = CategoryLabelAdapter { category -> scrollToCategory(category) }

    private var categories: List<CategoryFood> = emptyList()
    private var selectedLabel: Label? = null
    private var foodListener: FoodItemView.Listener? = null
    private var favoriteRepository: FavoriteManager? = null
    private var basket: CartManager? = null
    private var headerClickListener: (() -> Unit)? = null
    private var basketClickListener: (() -> Unit)? = null
    private var refreshListener: (() -> Unit)? = null

    // Keeps the basket button and the dish counters in step with the basket
    private val basketListener = object : CartManager.UpdateListener {
        override fun onCartUpdated() {
            refreshBasketButton()
            recycler.adapter?.notifyDataSetChanged()
        }
    }

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_menu_content, this, true)
        toolbar = findViewById<FSToolbar>(R.id.menuToolbar)!!
        switcher = findViewById<PickupDeliverySwitcherView>(R.id.menuSwitcher)!!
        headerSummary = findViewById<TextView>(R.id.menuHeader)!!
        offlineBanner = findViewById<TextView>(R.id.menuOffline)!!
        categoryLabelsList = findViewById<RecyclerView>(R.id.menuCategoryLabels)!!
        labelsList = findViewById<RecyclerView>(R.id.menuLabels)!!
        offersList = findViewById<RecyclerView>(R.id.menuOffers)!!
        refreshLayout = findViewById<SwipeRefreshLayout>(R.id.menuRefresh)!!
        recycler = findViewById<RecyclerView>(R.id.menuRecycler)!!
        progress = findViewById<ProgressBar>(R.id.menuProgress)!!
        basketButton = findViewById<BasketButtonView>(R.id.menuBasketButton)!!

        offlineBanner.text = TranslatedStrings.getString(R.string.menu_offline)
        basketButton.text = TranslatedStrings.getString(R.string.title_basket)
        headerSummary.setOnClickListener { headerClickListener?.invoke() }
        basketButton.setOnClickListener { basketClickListener?.invoke() }
        refreshLayout.setOnRefreshListener { refreshListener?.invoke() }

        recycler.layoutManager = LinearLayoutManager(context)
        labelsList.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        labelsList.adapter = labelAdapter
        categoryLabelsList.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        categoryLabelsList.adapter = categoryLabelAdapter
        offersList.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        refreshHeader()
    }

    fun setOnSwitchListener(listener: (PickupDeliverySwitcherView.Type, Boolean) -> Unit) {
        switcher.setOnSwitchListener(listener)
    }

    fun setOnHeaderClick(listener: () -> Unit) {
        headerClickListener = listener
    }

    fun setOnBasketClick(listener: () -> Unit) {
        basketClickListener = listener
    }

    fun setOnRefresh(listener: () -> Unit) {
        refreshListener = listener
    }

    fun setAdapter(adapter: CategoryMenuAdapter, categories: List<CategoryFood>) {
        menuAdapter = adapter
        this.categories = categories
        if (selectedLabel == null) recycler.adapter = adapter
    }

    fun setOffersAdapter(adapter: SpecialOffersAdapter) {
        offersAdapter = adapter
        offersList.adapter = adapter
        offersList.isVisible = adapter.itemCount > 0
    }

    /** What the dish rows of a label-filtered list need (the category list has them in its adapter). */
    fun bind(
        listener: FoodItemView.Listener,
        categories: List<CategoryFood>,
        favoriteRepository: FavoriteManager,
        basket: CartManager
    ) {
        foodListener = listener
        this.categories = categories
        this.favoriteRepository = favoriteRepository
        setBasket(basket)
    }

    fun setBasket(basket: CartManager) {
        if (this.basket !== basket) {
            this.basket?.removeUpdateListener(basketListener)
            basket.addUpdateListener(basketListener)
            this.basket = basket
        }
        refreshBasketButton()
    }

    fun setLabels(labels: List<Label>) {
        labelAdapter.submitLabels(labels)
        if (selectedLabel != null && labels.none { it.getId() == selectedLabel?.getId() }) {
            selectLabel(null)
            labelAdapter.clearSelection()
        }
        labelsList.isVisible = labels.isNotEmpty()
    }

    /**
     * Shows [categories]. [preserveState] keeps the sizes chosen in the rows; [food] with
     * [selectParameterPosition] is the dish coming back from its modifiers screen, and [createNewPin]
     * scrolls the list to it.
     */
    fun render(
        categories: List<CategoryFood>,
        preserveState: Boolean = true,
        createNewPin: Boolean = false,
        food: Food? = null,
        selectParameterPosition: Int? = null
    ) {
        this.categories = categories
        menuAdapter?.setItems(categories, preserveState, food, selectParameterPosition)
        val horizontal = SettingsPreferences.isHorizontalCategories()
        categoryLabelAdapter.submitCategories(
            categories.filter { it.isNotExistsParent }.map { LightCategoryFood(it.id, it.name) }
        )
        categoryLabelsList.isVisible = horizontal && categories.isNotEmpty()
        if (selectedLabel != null) showFoodsWithLabel(selectedLabel)
        if (createNewPin && food != null) scrollToFood(food)
        refreshHeader()
    }

    fun notifyDataChanged() {
        recycler.adapter?.notifyDataSetChanged()
        offersList.isVisible = (offersAdapter?.itemCount ?: 0) > 0
        refreshHeader()
        refreshBasketButton()
    }

    fun refreshOffers() {
        offersAdapter?.notifyDataSetChanged()
        offersList.isVisible = (offersAdapter?.itemCount ?: 0) > 0
        recycler.adapter?.notifyDataSetChanged()
        refreshBasketButton()
    }

    fun hasContent(): Boolean = categories.isNotEmpty()

    fun showLoadingState() {
        if (hasContent()) {
            refreshLayout.isRefreshing = true
        } else {
            progress.isVisible = true
        }
    }

    fun hideLoadingState() {
        progress.isVisible = false
        refreshLayout.isRefreshing = false
    }

    fun showOfflineState() {
        offlineBanner.isVisible = true
    }

    fun finishRefresh() {
        refreshLayout.isRefreshing = false
        offlineBanner.isVisible = false
    }

    fun setRefresh(refreshing: Boolean) {
        refreshLayout.isRefreshing = refreshing
    }

    fun scrollToTop() {
        recycler.smoothScrollToPosition(0)
    }

    fun collapseAll() {
        menuAdapter?.collapseGrandparents()
    }

    /** The label filter is the panel that a back press closes first. */
    fun hasOpenPanel(): Boolean = selectedLabel != null

    /** Shows the label bar; collapsing it drops the label filter. */
    fun setExpandedState(expanded: Boolean) {
        if (expanded) {
            labelsList.isVisible = labelAdapter.itemCount > 0
        } else if (selectedLabel != null) {
            labelAdapter.clearSelection()
            selectLabel(null)
        }
    }

    fun headerView(): HeaderMenuView = HeaderMenuView(context)

    /** The nutrition values of a dish for a bottom dialog, or null when it has none. */
    fun macrosView(macros: Macros): View? {
        if (!macros.ifMacros()) return null
        return HeaderMacrosView.create(context).apply { setMacros(macros, showGramWeight = true) }
    }

    fun clear() {
        basket?.removeUpdateListener(basketListener)
        basket = null
        recycler.adapter = null
        offersList.adapter = null
        headerClickListener = null
        basketClickListener = null
        refreshListener = null
        switcher.setOnSwitchListener(null)
    }

    private fun refreshHeader() {
        switcher.refresh()
        val branchName = LocationPrefs.getSelectedBranch()?.name
        headerSummary.isVisible = !branchName.isNullOrEmpty()
        val title = if (LocationPrefs.isPickupSelected()) R.string.menu_header_pickup else R.string.menu_header_delivery
        headerSummary.text = TranslatedStrings.getString(title).format(branchName.orEmpty()) + " \u203A"
    }

    private fun refreshBasketButton() {
        val basket = basket ?: return
        basketButton.isVisible = !basket.isEmpty
        basketButton.price = BonusCalculator.getBasketSum(basket)
    }

    private fun selectLabel(label: Label?) {
        selectedLabel = label
        if (label == null) {
            recycler.adapter = menuAdapter
        } else {
            showFoodsWithLabel(label)
        }
    }

    // The dishes of all categories that carry the label, each once, as a flat list
    private fun showFoodsWithLabel(label: Label?) {
        val listener = foodListener ?: return
        val favorites = favoriteRepository ?: return
        val basket = basket ?: return
        val labelId = label?.getId() ?: return
        val foods = allFoods().filter { food -> food.getLabelsId()?.any { it.toInt() == labelId } == true }
        recycler.adapter = FoodListAdapter(listener, foods, favorites, basket)
    }

    private fun allFoods(): List<Food> {
        val result = ArrayList<Food>()
        fun collect(category: CategoryFood) {
            category.foods?.let { result.addAll(it) }
            category.subCategories?.forEach { collect(it) }
        }
        categories.forEach { collect(it) }
        return result.distinctBy { it.id }
    }

    private fun scrollToCategory(category: LightCategoryFood?) {
        val id = category?.id ?: return
        if (selectedLabel != null) {
            labelAdapter.clearSelection()
            selectLabel(null)
        }
        val index = menuAdapter?.findCategoryIndex(id) ?: return
        (recycler.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(index, 0)
    }

    private fun scrollToFood(food: Food) {
        // a label filter shows its own flat list of dishes
        val index = (recycler.adapter as? FoodListAdapter)?.items?.indexOfFirst { it.uniqueParameter == food.uniqueParameter }
            ?: menuAdapter?.getNodes()?.indexOfFirst { it.child?.uniqueParameter == food.uniqueParameter } ?: -1
        if (index >= 0) recycler.scrollToPosition(index)
    }
}
