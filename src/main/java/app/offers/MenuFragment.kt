/*
 * Shows the food menu for the selected branch and routes the user's actions on it. Branch data
 * arrives through BranchDataLoader in loadBranch, goes through applyBranchData into the
 * fragment-owned categories and labels lists and onto the MenuView, and is then checked by
 * checkPreOrderAvailability for a closed-shop message. The inner MenuListener sends item clicks to
 * favorites, basket changes or the modifiers screen, and menuUpdating blocks those actions while a
 * first load runs. onCreate must build the adapter before onViewCreated hands it to the view.
 * onViewCreated shows any cached data at once and then reloads, and later onStart calls reload
 * again with any pending food selection.
 */
package app.offers

import app.dialog.costString
import android.Manifest
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import app.adapter.SpecialOffersAdapter
import app.analytics2.FoodItemEvents
import app.base.BranchSelector
import app.base.ToolbarFragment
import app.callbacks.ErrorReportingResultHandler
import app.callbacks.ResultHandler
import app.cart.DeliveryRules
import app.cart.OrderGate
import app.cart.SpecialOfferManager
import app.cart2.MenuBuilder
import app.di.AppComponent
import app.cart.TranslatedStrings
import app.dialog.isLargeScreen
import app.dialog.showAttentionMessageFor
import app.dialog.showAttentionResource
import app.dialog.showAttentionResourceFor
import app.dialog.showChildBottomDialog
import app.dialog.showCustomDialog
import app.dialog.showShopClosedFor
import app.dialog2.addButton
import app.menu.BackPressHandler
import app.menu.list.CategoryMenuAdapter
import app.navigation.ScreenRegistry
import app.offers.branch.BranchDataLoader
import app.locations.DistrictLocator
import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import api.command.GetPromoOfferCommand
import com.foodsoul.data.dto.foods.CategoryFood
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.foods.Label
import com.foodsoul.data.dto.foods.Macros
import com.foodsoul.data.dto.foods.MenuFood
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.dto.settings.isEnable
import com.foodsoul.data.dto.settings.isOnlyWork
import com.foodsoul.data.dto.specialOffers.SpecialOffer
import com.foodsoul.data.ws.response.BranchDataResponse
import com.foodsoul.data.ws.response.GetPromoOfferResponse
import com.foodsoul.domain.exception.NoInternetException
import com.foodsoul.presentation.base.view.PickupDeliverySwitcherView
import com.foodsoul.presentation.feature.menu.view.FoodItemView
import com.foodsoul.presentation.feature.menu.view.HeaderMenuView
import com.foodsoul.presentation.feature.menu.view.MenuView
import expandable.model.ExpandableLevel
import favorites.FavoriteManager
import javax.inject.Inject
import kz.FoodSoul.AtyrauHutorok.R
import offers.cache.OfferCache
import specialoffer.SpecialOfferView
import specialoffer.SpecialOfferListener
import app.dialog.getRouter

class MenuFragment : ToolbarFragment(), BackPressHandler {

    /**
     * Set in onViewCreated and cleared in onDestroyView, so every view call goes through ?. and
     * does nothing while no view exists.
     */
    private var menuView: MenuView? = null
    private var headerMenuView: HeaderMenuView? = null
    private var specialOfferView: SpecialOfferView? = null
    /**
     * While true, onStart skips the reload. Any food interaction or markFirstStart(false) clears
     * it.
     */
    private var firstStart = true
    /**
     * Once set, showErrorMessage and the dialog branches of checkPreOrderAvailability show nothing
     * more for this instance. Nothing in this class resets it.
     */
    private var dialogShown = false
    /**
     * Set when a bottom dialog opens and cleared 300 ms later by unblockBottomDialog, so fast
     * repeated taps open only one dialog.
     */
    private var bottomDialogBlocked = false
    /**
     * True while a load runs that started with no categories. blockIfUpdating rejects item actions
     * until the load succeeds, fails or the fragment stops.
     */
    private var menuUpdating = false
    /**
     * The same list instance is handed to the view in setAdapter and bind, so it is cleared and
     * refilled in place rather than replaced.
     */
    private val categories: MutableList<CategoryFood> = ArrayList()
    private val labels: MutableList<Label> = ArrayList()
    /**
     * Runs the delayed unblockBottomDialog on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val offersAdapter by lazy { SpecialOffersAdapter() }
    private val unblockBottomDialog = Runnable { bottomDialogBlocked = false }

    // The result is ignored; the request only prompts the user once
    private val permissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {}

    @Inject
    lateinit var favoriteRepository: FavoriteManager

    @Inject
    lateinit var specialOfferManager: SpecialOfferManager
    /**
     * Built in setupBranchLoader. Before that, the single-choice shortcuts in showDistrictDialog
     * and showPickupDialog do nothing.
     */
    private var branchLoader: BranchSelector? = null
    private lateinit var adapterListener: MenuListener
    private lateinit var menuAdapter: CategoryMenuAdapter
    /**
     * Remembered in onParameterSelected and passed to reloadBranch at the next onStart, which then
     * clears both fields.
     */
    private var pendingFood: Food? = null
    private var pendingPosition: Int? = 0
    /**
     * The hosting activity, cast in onViewCreated and given to BranchSelector.
     */
    private var updateView: SpecialOfferListener? = null

    @Inject
    lateinit var branchUseCase: BranchDataLoader

    /**
     * These flags live in the companion, so they are shared by every instance for the life of the
     * process.
     */
    companion object {
        /**
         * Makes the delivery-or-pickup choice dialog appear at most once per process.
         */
        private var deliveryDialogShown = false

        /**
         * Once true, onBranchDataReceived is no longer called on later successful loads.
         */
        private var usingCache = false

        fun create(): MenuFragment {
            return MenuFragment()
        }
    }

    fun refresh() {
        menuView?.scrollToTop()
        mainActivity?.onMenuScrolledToTop()
    }

    /**
     * cached = false is the pull-to-refresh path and also shows the activity's loading indicator.
     * The last three arguments are only forwarded to applyBranchData and then to render.
     */
    fun loadBranch(
        cached: Boolean = true,
        createNewPin: Boolean = false,
        food: Food? = null,
        selectParameterPosition: Int? = null
    ) {
        // Only a load over an empty menu blocks item actions. A refresh over shown content leaves
        // items usable.
        menuUpdating = categories.isEmpty()
        menuView?.showLoadingState()
        if (!cached) {
            mainActivity?.setLoading(true)
        }
        // This local handler shadows the Handler field for the rest of the method.
        val handler = ErrorReportingResultHandler<BranchDataResponse>()
        // whether the cached answer may be used goes with loadBranchData below
        handler.setOnError { throwable ->
            if (throwable is NoInternetException && menuView?.hasContent() == true) {
                menuView?.showOfflineState()
            }
            menuUpdating = false
            menuView?.hideLoadingState()
            mainActivity?.setLoading(false)
        }
        handler.setOnSuccess { response ->
            if (!usingCache) {
                // With no activity the elvis gives true, so the call is skipped from then on.
                usingCache = mainActivity?.onBranchDataReceived(response.isCache) ?: true
            }
            applyBranchData(response, createNewPin, food, selectParameterPosition)
            // Runs after the data is applied, on every successful load.
            checkPreOrderAvailability()
        }
        // The "MenuFragment" tag matches the cancel call in onDestroyView.
        branchUseCase.loadBranchData(handler, "MenuFragment", cached)
    }

    fun collapseAll() {
        menuView?.collapseAll()
    }

    fun markFirstStart(isFirstStart: Boolean) {
        firstStart = isFirstStart
    }

    override fun injectComponent(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    /**
     * Opens the header's bottom dialog unless one was opened less than 300 ms ago.
     */
    private fun onHeaderMenuRequested() {
        if (bottomDialogBlocked) return

        val header = headerMenuView ?: return

        showChildBottomDialog(header)
        bottomDialogBlocked = true
        // Blocks opening another bottom dialog right after one was shown
        handler.postDelayed(unblockBottomDialog, 300L)
    }

    fun onSpecialOfferRequested(offer: SpecialOffer) {
        if (bottomDialogBlocked) return

        // Created once and rebound with each offer, so one view instance is reused.
        if (specialOfferView == null) {
            specialOfferView = SpecialOfferView(context)
        }

        val view = specialOfferView ?: return

        view.bind(offer)
        showChildBottomDialog(view)
        bottomDialogBlocked = true
        handler.postDelayed(unblockBottomDialog, 300L)
    }

    /**
     * Every action except onMacrosClicked first checks blockIfUpdating. A null food ends the
     * action with no effect.
     */
    private inner class MenuListener : FoodItemView.Listener {
        override fun onMacrosClicked(macros: Macros) {
            val macrosView = menuView?.macrosView(macros)
            if (macrosView != null) {
                showChildBottomDialog(macrosView)
            }
        }

        /**
         * Returns whether the repository accepted the favorite. The menu is rebuilt and the event
         * sent only in that case.
         */
        override fun onFavoriteAdded(food: Food?): Boolean {
            if (blockIfUpdating()) return false
            if (food == null) return false
            val added = favoriteRepository.addFavorite(food.id)
            if (added) {
                FoodItemEvents.onAddFoodToFavorite(food.chosenParameter.cost)
                reloadMenu()
            }
            return added
        }

        override fun onFoodClicked(food: Food?) {
            if (blockIfUpdating()) return
            // This runs before the null check, so even a null food ends first-start mode.
            markFirstStart(false)
            if (food == null) return
            openFoodModifiers(food)
        }

        override fun onParameterSelected(food: Food?, position: Int) {
            if (blockIfUpdating()) return
            if (food == null) return
            markFirstStart(false)
            pendingFood = food
            // The position argument is not used here. The food's own chosenParameterPosition is
            // stored for the next onStart reload. On large screens the modifiers screen opens at
            // once.
            pendingPosition = food.chosenParameterPosition
            if (context.isLargeScreen()) {
                openFoodModifiers(food)
            }
        }

        override fun onFavoriteRemoved(id: Int): Boolean {
            if (blockIfUpdating()) return false
            val removed = favoriteRepository.removeFavorite(id)
            if (removed) {
                FoodItemEvents.onRemoveFromFavorite()
                reloadMenu()
            }
            return removed
        }

        override fun onFoodDecrement(food: Food?) {
            if (blockIfUpdating()) return
            decrementFoodItem(food)
        }

        override fun onFoodIncrement(food: Food?) {
            if (blockIfUpdating()) return
            markFirstStart(false)
            incrementFoodItem(food)
        }
    }

    fun openAddressList() {
        getRouter().navigateTo(ScreenRegistry.addressesListScreen(), false)
    }

    private fun openFoodModifiers(food: Food) {
        getRouter().navigateTo(ScreenRegistry.modifiersFoodScreen(food), false)
    }

    /**
     * Both selection callbacks revalidate the basket against the new response, reload the branch
     * and refresh the badge. On the switcher, PICKUPS and DISTRICTS open their choice screens,
     * ADDRESSES opens the address list, and any other type is ignored.
     */
    private fun setupBranchLoader() {
        branchLoader = BranchSelector(updateView, branchUseCase, context)
        branchLoader?.pickupCallback = { response ->
            basket.validateItems(context, response)
            reloadBranch()
            mainActivity?.refreshBasketBadge()
        }
        branchLoader?.districtCallback = { response ->
            basket.validateItems(context, response)
            reloadBranch()
            mainActivity?.refreshBasketBadge()
        }
        menuView?.setOnSwitchListener { type, animated ->
            when (type) {
                PickupDeliverySwitcherView.Type.PICKUPS -> showPickupDialog(animated)
                PickupDeliverySwitcherView.Type.DISTRICTS -> showDistrictDialog(animated)
                PickupDeliverySwitcherView.Type.ADDRESSES -> openAddressList()
                else -> Unit
            }
        }
    }

    /**
     * The order matters. The basket is validated against the response before setBasket and render,
     * so the view draws the validated basket.
     */
    private fun applyBranchData(
        response: BranchDataResponse,
        createNewPin: Boolean = false,
        food: Food? = null,
        selectParameterPosition: Int? = null
    ) {
        menuUpdating = false
        menuView?.hideLoadingState()
        // The lists are cleared before refilling. A null menuFood or labels leaves that list
        // empty.
        categories.clear()
        val menuFood = response.menuFood
        if (menuFood != null) categories.addAll(menuFood.categories)
        basket.validateItems(context, response)

        menuView?.finishRefresh()
        labels.clear()
        val responseLabels = response.labels
        if (responseLabels != null) labels.addAll(responseLabels)
        menuView?.setLabels(labels)
        menuView?.setBasket(basket)
        menuView?.render(
            categories,
            createNewPin = createNewPin,
            food = food,
            selectParameterPosition = selectParameterPosition
        )

        val specialOffers = response.specialOffers
        // Only informing offers reach the offers strip. A null offer list gives an empty adapter
        // through orEmpty.
        val informSpecialOffers = specialOffers?.filter { it.isInforming }

        offersAdapter.setItems(informSpecialOffers.orEmpty())
        menuView?.notifyDataChanged()

        mainActivity?.refreshBasketBadge()
        mainActivity?.onMenuDataLoaded()
        showNotice(response)
        checkPromoOffers()
        // The demo basket is filled only when that setting is on.
        if (SettingsPreferences.isDemoBasketEnabled()) {
            updateSelectedFoods(response)
        }
    }

    private fun reloadBranch(
        createNewPin: Boolean = false,
        food: Food? = null,
        selectParameterPosition: Int? = null
    ) {
        // The cache flag comes from the activity and defaults to true when there is none.
        loadBranch(mainActivity?.isCacheEnabled() ?: true, createNewPin, food, selectParameterPosition)
        headerMenuView = menuView?.headerView()
        menuView?.setBasket(basket)
    }

    /**
     * The adapter must exist before onViewCreated passes it to setAdapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        favoriteRepository.syncNow()
        adapterListener = MenuListener()
        menuAdapter = CategoryMenuAdapter(adapterListener, favoriteRepository, basket)
    }

    /**
     * Cancels the loader and offer callbacks under the same tag used when they started, so no
     * result reaches a destroyed view. The favorites change listener is removed too.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        menuView?.clear()
        menuView = null
        pendingFood = null
        pendingPosition = null
        favoriteRepository.setChangeListener(null)
        specialOfferManager.cancelCallbacks("MenuFragment")
        branchUseCase.cancel("MenuFragment")
    }

    override fun onResume() {
        super.onResume()
        mainActivity?.refreshBasketBadge()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_menu, container, false)
    }

    /**
     * After the first start, reloads with createNewPin true and the pending food. The pending
     * fields are cleared on every start, so a selection is used at most once.
     */
    override fun onStart() {
        super.onStart()
        Log.d("IS_ONSTART_:", firstStart.toString())
        menuView?.setRefresh(false)
        if (!firstStart) {
            reloadBranch(true, pendingFood, pendingPosition)
        }
        pendingFood = null
        pendingPosition = null
    }

    /**
     * Ending the update flag here keeps a load that never returns from blocking actions after a
     * restart.
     */
    override fun onStop() {
        super.onStop()
        menuUpdating = false
    }

    /**
     * The casts require the activity to implement SpecialOfferListener and the inflated root to be
     * a MenuView. Otherwise a ClassCastException is thrown.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        updateView = activity as SpecialOfferListener
        favoriteRepository.setChangeListener { reloadMenu() }
        setHasOptionsMenu(true)
        menuView = view as MenuView
        val toolbar = menuView?.toolbar
        if (toolbar != null) {
            setupToolbar(toolbar)
        }
        menuView?.setOnHeaderClick { onHeaderMenuRequested() }
        menuView?.setAdapter(menuAdapter, categories)
        menuView?.setOffersAdapter(offersAdapter)
        offersAdapter.onItemClick = { onSpecialOfferRequested(it) }
        menuView?.render(categories)
        menuView?.setLabels(labels)
        menuView?.bind(adapterListener, categories, favoriteRepository, basket)
        menuView?.setOnBasketClick { activityListener?.setCurrentItem(MenuTypeItem.BASKET) }
        menuView?.setOnRefresh { loadBranch(false) }

        // Cached branch data is drawn at once, before the branch loader is set up and the fresh
        // load starts.
        val cachedBranch = OfferCache.branchData
        if (cachedBranch != null) {
            applyBranchData(cachedBranch)
        }
        setupBranchLoader()
        showDeliveryChoiceDialog()
        reloadBranch()
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU), so older
        // versions skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }

    /**
     * When not cancelable and the city has exactly one district, that district is selected
     * directly. Otherwise the list screen opens. For example, three districts none of which has
     * polygon coordinates give isGoogleLocation false.
     */
    fun showDistrictDialog(cancelable: Boolean) {
        val districts = LocationPrefs.getCity()?.districts
        var isGoogleLocation = true
        if (!cancelable && districts != null && districts.size == 1) {
            branchLoader?.selectDistrict("KEY_MENU_FRAGMENT", districts[0])
            return
        }
        val locations = ArrayList(districts?.map { DistrictLocator.toLocationModel(it) } ?: emptyList())
        if (districts == null || districts.none { it.polygons?.coordinates != null }) {
            isGoogleLocation = false
        }
        getRouter().navigateTo(
            ScreenRegistry.locationListScreen(
                TranslatedStrings.getString(R.string.location_districts),
                locations,
                "REQUEST_DISTRICT",
                true,
                isGoogleLocation
            ),
            false
        )
    }

    /**
     * Same shortcut as showDistrictDialog: one pickup address and not cancelable selects it
     * directly. Any other case opens the pickup screen.
     */
    fun showPickupDialog(cancelable: Boolean) {
        val addresses = LocationPrefs.getCity()?.pickupAddresses
        if (!cancelable && addresses != null && addresses.size == 1) {
            branchLoader?.selectPickup("KEY_MENU_FRAGMENT", addresses[0])
        } else {
            getRouter().navigateTo(ScreenRegistry.pickUpScreen(), false)
        }
    }

    /**
     * A one-shot notice. The setting is turned off before showing, so the notice appears at most
     * once until something enables it again.
     */
    private fun showNotice(response: BranchDataResponse) {
        if (!SettingsPreferences.isNoticeEnabled()) return

        val notice = response.regionalSettings?.info?.notice

        if (notice.isNullOrEmpty()) return

        SettingsPreferences.setNoticeEnabled(false)
        showAttentionMessageFor(notice) {}
    }

    /**
     * Re-fetches every promo offer in the basket that has a promo code. Offers without a code are
     * skipped.
     */
    private fun checkPromoOffers() {
        for (offer in basket.getPromoWorkOffers(false)) {
            val promoCode = offer.promoCode ?: continue
            val command = GetPromoOfferCommand(promoCode)
            val resultHandler = ResultHandler<GetPromoOfferResponse>()
            // An offer whose promo code no longer resolves is dropped from the basket
            resultHandler.setOnError {
                if (it is NoInternetException) return@setOnError // checked again at the next load
                context.showAttentionResource(R.string.error_promo_was_changed_deleted) {}
                basket.removeOffer(offer)
            }
            // On success the old offer is removed first, so a response with no data leaves the
            // offer out of the basket.
            resultHandler.setOnSuccess { response -> basket.removeOffer(offer); response.data?.let { basket.addPromoOffer(it) } }
            foodSoulController.execute(command, resultHandler)
        }
    }

    /**
     * Expands the first group in every case. Only when the basket is empty does it add the first
     * two response items, each with its parameter count raised by one. getOrNull passes null when
     * the response has fewer items.
     */
    private fun updateSelectedFoods(response: BranchDataResponse) {
        menuAdapter.updateExpanded(0, ExpandableLevel.GRANDPARENT)
        if (!basket.isEmpty) return

        val first = response.getItems()?.getOrNull(0)?.also { it.incParameterCount() }
        basket.addOrUpdateFood(first)

        val second = response.getItems()?.getOrNull(1)?.also { it.incParameterCount() }
        basket.addOrUpdateFood(second)
        menuView?.setExpandedState(true)
        menuView?.setExpandedState(false)
        observeOffers()
    }

    /**
     * Applies special offers under this fragment's tag and then redraws the basket and offers, if
     * a view still exists.
     */
    private fun observeOffers() {
        specialOfferManager.applyOffers("MenuFragment") {
            menuView?.setBasket(basket)
            menuView?.refreshOffers()
        }
    }

    /**
     * The flag is set before the delivery-only or pickup-only check, so the dialog is not tried
     * again even when that check skips it.
     */
    private fun showDeliveryChoiceDialog() {
        if (deliveryDialogShown || !SettingsPreferences.isDialogDeliveryMethod()) return

        deliveryDialogShown = true
        if (LocationPrefs.isDeliveryOnly() || LocationPrefs.isPickupOnly()) return

        context.showCustomDialog(getString(R.string.pd_dialog_title), "") {
            // Both buttons pass cancelable false, so a city with a single district or pickup
            // address is selected without a list.
            addButton(R.string.menu_delivery) { showDistrictDialog(false) }
            addButton(R.string.menu_pickup) { showPickupDialog(false) }
        }
    }

    private fun showErrorMessage(@StringRes messageResId: Int) {
        if (dialogShown) return
        dialogShown = true
        context.showAttentionResource(messageResId) {}
    }

    /**
     * Rebuilds the categories from cached branch data with the current favorite ids, without a
     * network call. With no cache it does nothing.
     */
    private fun reloadMenu() {
        val branch = OfferCache.branchData ?: return
        val foods = branch.getItems().orEmpty()
        val menu: MenuFood = MenuBuilder().createMenu(foods, branch.categories ?: mutableListOf(), favoriteRepository.getFavoriteIds())
        categories.clear()
        categories.addAll(menu.categories)
        menuView?.render(categories, false)
    }

    /**
     * checkOrderAvailable returns null when ordering is closed, so the let block is skipped. On a
     * large screen, food whose chosen parameter has no modifiers is added straight away. Otherwise
     * the modifiers screen opens for required modifiers, or on a large screen for any modifiers or
     * more than one parameter. For example, on a phone a food with two parameters and no required
     * modifiers is added directly.
     */
    private fun incrementFoodItem(food: Food?) {
        if (food == null) return
        checkOrderAvailable()?.let {
            if (context.isLargeScreen() && !food.chosenParameter.isHaveModifiers) {
                FoodItemEvents.onAddFoodToMenu(food.chosenParameter.cost, LocationPrefs.currencyCode)
                food.incParameterCount()
                basket.addOrUpdateFood(food)
                observeOffers()
                return
            }
            if (food.chosenParameter.isRequiredModifiers || (context.isLargeScreen() && (food.chosenParameter.isHaveModifiers || food.isHasMoreOneParameters))) {
                openFoodModifiers(food)
            } else {
                FoodItemEvents.onAddFoodToMenu(food.chosenParameter.cost, LocationPrefs.currencyCode)
                food.incParameterCount()
                basket.addOrUpdateFood(food)
                observeOffers()
            }
        }
    }

    /**
     * Shows the updating notice and returns true while menuUpdating is set. Callers return at once
     * in that case.
     */
    private fun blockIfUpdating(): Boolean {
        if (menuUpdating) {
            showAttentionResourceFor(R.string.general_menu_updating) {}
            return true
        }
        return false
    }

    /**
     * Returns null rather than false so callers can chain with ?.let.
     */
    private fun checkOrderAvailable(): Boolean? {
        if (!OrderGate.canPlaceOrder()) {
            showShopClosedFor()
            return null
        }
        return true
    }

    /**
     * With a nonzero parameterCount, the food's own count is lowered. At zero, the basket entry
     * for the chosen parameter id is lowered only if it has no modifiers. Otherwise nothing
     * changes.
     */
    private fun decrementFoodItem(food: Food?) {
        if (food == null) return
        checkOrderAvailable()?.let {
            if (food.parameterCount != 0) {
                FoodItemEvents.onRemoveFoodFromMenu()
                food.decParameterCount()
                basket.addOrUpdateFood(food)
                observeOffers()
            } else if (food.chosenParameter.modifiersCount == 0) {
                FoodItemEvents.onRemoveFoodFromMenu()
                basket.decrementParameter(food.chosenParameterId)
                observeOffers()
            }
        }
    }

    /**
     * Returns early when the selected way of receiving the order is open. Otherwise it picks a
     * message from the delivery and pickup state and the pre-order setting. For example, district
     * selected, delivery closed, pickup open and pre-order enabled but not only-work gives the
     * pickup pre-order dialog.
     */
    private fun checkPreOrderAvailability() {
        val isDelivery = DeliveryRules.isDistrictOpenAt()
        val isPickup = DeliveryRules.isPickupOpenAt()

        // Nothing to report when the currently chosen way of receiving the order is open
        if (LocationPrefs.isDistrictSelected()) {
            if (isDelivery) return
        } else if (isPickup) {
            return
        }

        val settings = SettingsPreferences.getRegionalSettings()
        val preOrderSettings = settings?.preOrderSettings
        // True only when pre-order is enabled and isOnlyWork is false.
        val showPreOrder = preOrderSettings.isEnable() && !preOrderSettings.isOnlyWork()

        if (isDelivery && !isPickup && showPreOrder) {
            if (dialogShown) return
            dialogShown = true
            showShopClosedFor(R.string.dialog_close_and_enable_pre_order_delivery)
        } else if (isDelivery && !isPickup && !showPreOrder) {
            showErrorMessage(R.string.error_shop_pickup_closed)
        } else if (!isDelivery && isPickup && showPreOrder) {
            if (dialogShown) return
            dialogShown = true
            showShopClosedFor(R.string.dialog_close_and_enable_pre_order_pickup)
        } else if (!isDelivery && isPickup && !showPreOrder) {
            showErrorMessage(R.string.error_shop_delivery_closed)
        } else if (!isDelivery && !isPickup && showPreOrder) {
            showErrorMessage(R.string.dialog_close_and_enable_pre_order)
        } else if (!isDelivery && !isPickup && !showPreOrder) {
            showErrorMessage(R.string.error_shop_closed)
        } else {
            if (dialogShown) return
            dialogShown = true
            showShopClosedFor()
        }
    }

    /**
     * Returns true when back was consumed: first an open panel is closed, then expanded groups are
     * collapsed. false lets the host handle it.
     */
    override fun handleBackPress(): Boolean {
        if (menuView?.hasOpenPanel() == true) {
            menuView?.setExpandedState(false)
            return true
        }
        if (menuAdapter.hasExpanded()) {
            menuView?.collapseAll()
            return true
        }
        return false
    }
}
