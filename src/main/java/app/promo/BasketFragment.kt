/*
 * Shows the cart screen: an item list with a footer, an empty-basket notice, a toolbar button that
 * clears the basket and a button that leads toward checkout. Item taps in the list change
 * `basket`, and while the fragment is started `cartListener` reacts by redrawing visibility and
 * reapplying special offers. The checkout button runs a chain of checks: login, address, the
 * free-delivery threshold and the footer's promo flag, and only then calls `openCheckout`. A promo
 * code entered in the list goes through `submitPromoCode`, a server command and
 * `handlePromoOfferResponse`, which validates the offer before adding it to the basket. The cart
 * listener is added in `onStart` and removed in `onStop`, and view references are cleared in
 * `onDestroyView`.
 */
package app.promo

import app.dialog.costString
import app.dialog.cents
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import activity.BaseActivity
import app.analytics2.BasketEvents
import app.analytics2.EmptyScreenEvents
import app.analytics2.FoodItemEvents
import app.base.ToolbarFragment
import app.basket.CartManager
import app.callbacks.ErrorReportingResultHandler
import app.callbacks.ResultHandler
import app.cart.AddressValidator
import app.cart.BonusCalculator
import app.cart.DeliveryRules
import app.cart.OrderManager
import app.cart.SpecialOfferManager
import app.di.AppComponent
import app.cart.TranslatedStrings
import app.dialog.hideKeyboard
import app.dialog.setVisibilityState
import app.dialog.showAttentionDialog
import app.dialog.showAttentionMessageFor
import app.dialog.showAttentionResourceFor
import app.dialog2.addButton
import app.dialog2.addCancelButton
import app.dialog2.addOkButton
import app.navigation.ScreenRegistry
import app.offers.branch.BranchDataLoader
import offers.cache.OfferCache
import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import app.prefs.UserPreferences
import app.recycler.ListItemAnimator
import app.toolbar.ToolbarIconButton
import app.ui.attachKeyboardUtil
import app.ui2.ConfirmCallbacks
import app.viewbinding.BasketFragmentBinding
import api.command.GetClientCommand
import api.command.GetPromoOfferCommand
import basket.list.BasketAdapter
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.dto.specialOffers.SpecialOffer
import com.foodsoul.data.dto.specialOffers.SpecialOfferError
import com.foodsoul.data.ws.response.ClientResponse
import com.foodsoul.data.ws.response.GetPromoOfferResponse
import com.foodsoul.domain.exception.NoInternetException
import com.foodsoul.domain.exception.PromocodeNotFindException
import com.foodsoul.domain.exception.UserBonusesException
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import com.foodsoul.presentation.feature.basket.view.BasketFooterView
import com.foodsoul.presentation.feature.basket.view.CartItemViewHolder
import javax.inject.Inject
import kz.FoodSoul.AtyrauHutorok.R
import app.dialog.getRouter

class BasketFragment : ToolbarFragment() {

    @Inject
    lateinit var branchUseCase: BranchDataLoader

    @Inject
    lateinit var specialOfferManager: SpecialOfferManager

    @Inject
    lateinit var orderManager: OrderManager

    /**
     * Null outside the view's lifetime, so every callback reaches it through `?.` and a result
     * that arrives after `onDestroyView` refreshes nothing.
     */
    internal var basketAdapter: BasketAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var goToPersonalInfoView: View? = null
    private var clearBasketItem: ToolbarIconButton? = null

    private var _binding: BasketFragmentBinding? = null
    /**
     * Throws if read before `onCreateView` or after `onDestroyView`. `updateViews` reads it, and
     * it is safe there only because `cartListener` is removed in `onStop`, which runs before the
     * view is destroyed.
     */
    private val binding get() = _binding!!

    /**
     * Written only by `footerViewListener`. While true, a checkout tap that passes the other
     * checks shows the promo_not_activated dialog instead of opening checkout.
     */
    internal var promoNotActivated = false

    companion object {
        fun create() = BasketFragment()
    }

    internal fun refreshBasket() {
        // With no saved value for the current key, no request is sent and the adapter is not
        // refreshed either.
        if (UserPreferences.getSavedValueForCurrentKey().isNullOrEmpty()) return
        val handler = ResultHandler<ClientResponse>()
        handler.disposed = true
        // The adapter is refreshed on both outcomes, so the list redraws even when the client
        // request fails.
        handler.setOnError { basketAdapter?.refresh() }
        handler.setOnSuccess { basketAdapter?.refresh() }
        foodSoulController.execute(GetClientCommand(), handler)
    }

    private val cartListener = object : CartManager.UpdateListener {
        override fun onCartUpdated() {
            refreshAll()
        }
    }

    internal fun refreshAll() {
        // Visibility is updated first, then special offers are reapplied; their callback refreshes
        // the adapter.
        updateViews()
        observeSpecialOffers()
    }

    override fun injectComponent(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        recyclerView?.adapter = null
        basketAdapter = null
        // Uses the same tag that `observeSpecialOffers` passes to `applyOffers`, so pending offer
        // callbacks do not reach a destroyed view.
        specialOfferManager.cancelCallbacks("BasketFragment")
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        view?.let { it.hideKeyboard() }
	}
	
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = BasketFragmentBinding.inflate(inflater, container, false)
		return binding.root
	}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        attachKeyboardUtil()
        // Tells the activity whether the basket has items at the moment the view is built.
        mainActivity?.updateBasketState(!basket.isEmpty)
        initToolbar(view)
        recyclerView = view.findViewById<RecyclerView>(R.id.basket_recyclerView)!!.apply {
            layoutManager = LinearLayoutManager(this@BasketFragment.context)
            itemAnimator = ListItemAnimator()
        }
        goToPersonalInfoView = view.findViewById(R.id.basket_go_to_personal_info)
        goToPersonalInfoView?.let {
            it.setVisibilityState(!basket.isEmpty)
        }

        // The checks run in order and stop at the first that fails. `checkLoggedIn` and
        // `checkFreeDelivery` show their own dialogs when they return false.
        goToPersonalInfoView?.setOnClickListener label@{
            if (!checkLoggedIn()) {
                return@label
            }
            if (AddressValidator.checkAddress(context) && checkFreeDelivery()) {
                if (!promoNotActivated) {
                    openCheckout()
                } else {
                    showAttentionResourceFor(R.string.promo_not_activated, builder = ConfirmDialogSetup(this))
                }
            }
        }
        val emptyBasketClickListener = View.OnClickListener {
            EmptyScreenEvents.onEmptyScreenGoToBasket()
            activityListener?.setCurrentItem(MenuTypeItem.MENU)
        }
        binding.basketEmptyNotify.setTexts(R.string.basket_empty_title, R.string.basket_empty_button)
        binding.basketEmptyNotify.setOnButtonClickListener(emptyBasketClickListener)
        // The adapter shares `basket` and `specialOfferManager` with this fragment and reports
        // item and footer events through the two listeners defined at the end of the class.
        basketAdapter = BasketAdapter(basket, specialOfferManager, basketViewHolderListener, footerViewListener).also {
            it.setLoading(false)
        }
        recyclerView!!.setAdapter(basketAdapter)
        updateViews()
        // The result is ignored here; it is called so that the login dialog appears as soon as the
        // screen opens when authorization is required.
        checkLoggedIn()
        branchUseCase.loadBranchData(ErrorReportingResultHandler(), "BasketFragment")
    }

    internal fun openCheckout() {
        // Navigation happens only when `orderManager` allows it. The screen receives the sum that
        // `BonusCalculator` works out from the basket and `usedBonus`.
        if (orderManager.canCreateOrder(context)) {
            getRouter().navigateTo(
                ScreenRegistry.processOrderScreen(BonusCalculator.getOrderSum(basket, usedBonus)),
                false
            )
        }
    }

    override fun onStart() {
        super.onStart()
        refreshBasket()
        observeSpecialOffers()
        // Registered after the first refresh, so later cart changes call `refreshAll` until
        // `onStop` removes the listener.
        basket.addUpdateListener(cartListener)
        // The pending flag is consumed once, whether or not the view is there
        val pendingCheckout = SettingsPreferences.isPendingCheckout()
        SettingsPreferences.setPendingCheckout(false)
        if (pendingCheckout) {
            // Goes through the same click chain as a real tap, with every check and dialog. If the
            // view is null, nothing happens.
            goToPersonalInfoView?.performClick()
        }
    }

    private fun initToolbar(view: View) {
        val toolbar: FSToolbar = view.findViewById(R.id.basket_toolbar)
        setupToolbar(toolbar)
        val clearButton = ToolbarIconButton()
        clearButton.setIcon(R.drawable.ic_delete_basket)
        clearButton.wordRes = R.string.general_clear_basket
        clearButton.onClick = { confirmClearBasket() }
        toolbar.addButton(clearButton)
        clearBasketItem = clearButton
    }

    internal fun confirmClearBasket() {
        BasketEvents.onClearBasketDialogShown()
        // OK runs `ClearBasketAction` for this fragment, and Cancel only closes the dialog.
        showAttentionResourceFor(R.string.basket_clean_confirm, builder = {
            addOkButton(onClick = ClearBasketAction(this@BasketFragment))
            addCancelButton { }
        })
    }

    override fun onStop() {
        super.onStop()
        basket.removeUpdateListener(cartListener)
    }

    private fun checkLoggedIn(): Boolean {
        // Returns true when authorization is not required or a client id is stored. Otherwise it
        // shows a dialog offering login or the menu and returns false.
        if (!SettingsPreferences.isClientAuthorizationRequired() || UserPreferences.hasClientId()) {
            return true
        }
        context.showAttentionDialog(R.string.basket_dialog_title_you_must_be_logged, false, builder = {
            addButton(R.string.general_log_in) {
                getRouter().navigateTo(ScreenRegistry.loginScreen(MenuTypeItem.BASKET), false)
            }
            addButton(R.string.basket_go_to_menu) {
                activityListener?.setCurrentItem(MenuTypeItem.MENU)
            }
        })
        return false
    }

    /**
     * The basket discount, which the order sum treats as bonus spent.
     */
    private val usedBonus: Double get() = basket.discount

    // Warns when the order is below the free delivery threshold
    private fun checkFreeDelivery(): Boolean {
        val threshold = DeliveryRules.freeDeliveryThreshold
        val isFree = BonusCalculator.isDeliveryFree(basket, basket.discount)
        // A zero or negative threshold, an order that already qualifies for free delivery, or
        // pickup each turn the warning off.
        val shouldShowWarning = threshold > 0 &&
            !isFree &&
            !LocationPrefs.isPickupSelected()
        val totalForDelivery = BonusCalculator.getSumForDelivery(basket, basket.discount)
        // With a threshold of 50 and a delivery total of 32, `missing` is 18, which is formatted
        // through `cents().costString()` and put into the message. When the total reaches the
        // threshold, the method returns true even if the warning was otherwise enabled.
        if (shouldShowWarning && threshold > totalForDelivery) {
            val missing = threshold - totalForDelivery
            val missingFormatted = missing.cents().costString()
            val message = String.format(TranslatedStrings.getString(R.string.basket_free_delivery), missingFormatted)
            showAttentionMessageFor(message, builder = {
                addButton(R.string.basket_empty_button) { }
                addButton(R.string.general_next, onClick = OpenCheckoutAction(this@BasketFragment))
            })
            return false
        }
        return true
    }

    private fun updateViews() {
        goToPersonalInfoView?.let { view ->
            view.setVisibilityState(!basket.isEmpty)
        }
        clearBasketItem?.setVisible(!basket.isEmpty)
        // The empty notice is shown exactly when the basket is empty, and the checkout and clear
        // buttons are shown exactly when it is not.
        binding.basketEmptyNotify.setVisibilityState(basket.isEmpty)
    }

    internal fun submitPromoCode(promoCode: String, attachedToDialog: ConfirmCallbacks) {
        // An empty code is ignored silently. A code the basket already holds gets a dialog, and no
        // request is sent.
        if (promoCode.isEmpty()) return
        if (basket.hasPromoCode(promoCode)) {
            showAttentionResourceFor(R.string.error_special_offer_promo_code_added, builder = {
                addOkButton { }
            })
            return
        }
        val command = GetPromoOfferCommand(promoCode)
        val responseInfo = ErrorReportingResultHandler<GetPromoOfferResponse>()
        // The dialog the code was typed into is attached as the handler's reporter.
        responseInfo.setReporter(attachedToDialog)
        // The three `when` blocks each test one exception type on their own. Other exception types
        // get no dialog from this handler.
        responseInfo.setOnError { ex ->
            when (ex) {
                is NoInternetException -> showAttentionMessageFor(TranslatedStrings.getString(R.string.error_loading), builder = {
                    addOkButton(onClick = DismissErrorAction)
                })
            }
            when (ex) {
                is UserBonusesException -> {
                    // The client data is reloaded before the server's message is shown. A null
                    // message becomes an empty string.
                    refreshBasket()
                    showAttentionMessageFor(ex.message ?: "", builder = { addOkButton { } })
                }
            }
            when (ex) {
                is PromocodeNotFindException -> showAttentionResourceFor(R.string.server_error_172, builder = { addOkButton { } })
            }
        }
        responseInfo.setOnSuccess(PromoOfferResponseHandler(this))
        foodSoulController.execute(command, responseInfo)
    }

    internal fun handlePromoOfferResponse(response: GetPromoOfferResponse) {
        val branchData = OfferCache.branchData
        val offer = response.data
        // Both the offer in the response and the cached branch data are required; without either
        // one, the "promo not found" dialog is shown.
        if (offer == null || branchData == null) {
            context.showAttentionDialog(R.string.error_special_offer_promo_not_found, builder = { addOkButton { } })
            return
        }
        // The offer is merged into the branch data before it is validated.
        BranchDataLoader.applyOffers(branchData, listOf(offer))
        val errorCode = specialOfferManager.validateOffer(offer)
        // A non-null code means validation failed: the offer is not added, and `showPromoError`
        // reports the problem.
        if (errorCode != null) {
            showPromoError(offer, errorCode)
            return
        }
        applyPromoOffer(offer)
    }

    private fun applyPromoOffer(offer: SpecialOffer) {
        offer.setOfferPromoWork(true)
        // The offer is added to the basket before the context check, so it stays in the basket
        // even when the context is not a `BaseActivity` and no dialog follows.
        basket.addPromoOffer(offer)
        val act = context as? BaseActivity ?: return
        // The "promo code added" dialog is shown only when `applyFreeItemOffer` returns false.
        if (!specialOfferManager.applyFreeItemOffer(act, offer)) {
            showAttentionResourceFor(R.string.special_offer_promo_code_added, builder = {
                addOkButton { }
            })
        }
    }

    private fun showPromoError(offer: SpecialOffer, errorCode: SpecialOfferError) {
        val message = specialOfferManager.getErrorMessage(offer, errorCode)
        // When the manager has no message for this error, the user sees nothing.
        if (message != null) {
            showAttentionMessageFor(message, builder = { addOkButton { } })
        }
    }

    private fun observeSpecialOffers() {
        specialOfferManager.applyOffers("BasketFragment") { basketAdapter?.refresh() }
    }

    private val basketViewHolderListener = object : CartItemViewHolder.CartItemListener {
        override fun onIncrement(cartItem: CartItem) {
            // Analytics receive the chosen parameter's cost in cents together with the location's
            // currency code, before the basket changes.
            FoodItemEvents.onAddFoodToBasket(cartItem.chosenParameter.cost.cents(), LocationPrefs.currencyCode)
            basket.incrementItem(cartItem)
        }

        override fun onDecrement(cartItem: CartItem) {
            FoodItemEvents.onRemoveFoodFromBasket()
            basket.decrementItem(cartItem)
        }

        override fun onRemove(cartItem: CartItem) {
            FoodItemEvents.onRemoveFoodFromBasket()
            // Removes the whole line by its diff id rather than lowering the count by one.
            basket.removeItemByDiffId(cartItem)
        }

        override fun onPromoCodeEntered(promoCode: String, attachedToDialog: ConfirmCallbacks) {
            submitPromoCode(promoCode, attachedToDialog)
        }
    }

    private val footerViewListener = object : BasketFooterView.BasketFooterListener {
        override fun onPromoStateChanged(notActivated: Boolean) {
            // Stored for the checkout click chain; it changes nothing on screen by itself.
            promoNotActivated = notActivated
        }
    }
}
