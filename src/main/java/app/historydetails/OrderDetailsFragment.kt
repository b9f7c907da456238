/*
 * Shows one cached order, found by the id stored under "EXTRA_ORDER", after merging image URLs
 * from branch data that is either cached or loaded first. Once bound, the view's repeat, feedback,
 * cancel and pay clicks lead to separate flows that share the order captured at binding time.
 * Cancelling sends a result to the screen below and reloads the order on success. Paying picks a
 * route by payment type: a web payment screen or 3-D Secure page whose result comes back through a
 * listener keyed "RESULT_PAYMENT", or the payment gateway. Later steps go through payUseCase and
 * its callback, which reloads the order and reports the outcome. Repeating rebuilds cart items
 * against branch data and replaces the basket contents.
 */
package app.historydetails

import app.dialog.showAttentionResourceFor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import api.command.CancelOrderCommand
import api.command.GetOrderHistoryCommand
import app.analytics2.FeedbackEvents
import app.analytics2.OrderEvents
import app.menu.MenuNavigator
import app.base.BaseFragment
import app.callbacks.ErrorReportingResultHandler
import app.cart.OrderGate
import app.cart2.CartItemMapper
import app.cart.TranslatedStrings
import app.dialog.isNotEmpty
import app.dialog.showAttentionResource
import app.dialog.showAttentionText
import app.dialog.showShopClosedFor
import app.dialog2.addButton
import app.dialog2.addCancelButton
import app.dialog2.addOkButton
import app.di.AppComponent
import app.navigation.ScreenRegistry
import app.navigation.sendResult
import app.navigation.setResultListener
import app.offers.branch.BranchDataLoader
import app.offers.branch.PayUseCase
import app.orders.CartImageMerger
import app.orders.OrderCache
import app.prefs.LocationPrefs
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.feedback.OrderFeedback
import com.foodsoul.data.dto.history.Order
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.dto.payment.D3S
import com.foodsoul.data.dto.payment.Payment
import com.foodsoul.data.dto.payment.PaymentType
import com.foodsoul.data.ws.response.BranchDataResponse
import com.foodsoul.data.ws.response.CancelOrderResponse
import com.foodsoul.data.ws.response.OrderHistoryResponse
import com.foodsoul.domain.exception.NoInternetException
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import com.foodsoul.presentation.feature.main.activity.MainActivity
import googlepay.PaymentGateway
import historyview.OrderDetailsView
import javax.inject.Inject
import kz.FoodSoul.AtyrauHutorok.R
import offers.cache.OfferCache
import payment.WebPaymentFragment
import app.dialog.getRouter

class OrderDetailsFragment : BaseFragment() {

    /**
     * Loads branch data under the tag "HistoryOrderDetailsFragment"; onDestroyView cancels by that
     * same tag.
     */
    @Inject
    lateinit var branchUseCase: BranchDataLoader

    @Inject
    lateinit var payUseCase: PayUseCase

    /**
     * Set in onViewCreated and cleared in onDestroyView, so bindOrder's safe calls do nothing once
     * the view is gone.
     */
    private var detailsView: OrderDetailsView? = null
    /**
     * Set true by the payment callback's onStart and onProgress, and false by onResult and
     * onFinished.
     */
    private var isLoading: Boolean = false

    /**
     * Called again from onResult and onPaymentResult on success, so each successful step hands the
     * same order id back to payUseCase.
     */
    private fun showPaymentFlow(orderId: String) {
        payUseCase.startPayment("HistoryOrderDetailsFragment", orderId, createPaymentCallback())
    }


    /**
     * Does nothing when the order has no id or no payment.
     */
    private fun payOrder(order: Order) {
        val orderId = order.id ?: return
        val payment = order.payment ?: return

        payByType(orderId, payment)
    }

    /**
     * Looks the order up again in OrderCache instead of using the bound copy, and always opens the
     * URL, whatever the payment type.
     */
    private fun payFromHistory(orderId: String) {
        val order = OrderCache.findOrderById(orderId) ?: return
        val payment = order.payment ?: return

        openPaymentUrl(orderId, payment)
    }


    /**
     * Only ONLINE and GOOGLE_PAY start a payment; any other type is a silent no-op.
     */
    private fun payByType(orderId: String, payment: Payment) {
        when (payment.type) {
            PaymentType.ONLINE -> openPaymentUrl(orderId, payment)
            PaymentType.GOOGLE_PAY -> startGatewayPayment(orderId, payment)
            else -> {}
        }
    }

    /**
     * Needs both merchantId and gateway; the location's currency code is passed along with the
     * order id.
     */
    private fun startGatewayPayment(orderId: String, payment: Payment) {
        val merchantId = payment.merchantId ?: return
        val gateway = payment.gateway ?: return

        PaymentGateway.launch(
            hostCallbacks,
            LocationPrefs.currencyCode,
            merchantId,
            gateway,
            77,
            orderId
        )
    }

    /**
     * Without urlBack nothing happens. The listener is registered before navigating so the web
     * screen's result reaches onPaymentResult.
     */
    private fun openPaymentUrl(orderId: String, payment: Payment) {
        val url = payment.urlBack ?: return

        listenPaymentResult()
        getRouter().navigateTo(ScreenRegistry.webPaymentScreen(orderId, url), false)
    }

    override fun injectComponent(component: AppComponent) {
        component.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_history_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The layout's root must be an OrderDetailsView, otherwise this cast throws.
        detailsView = view as OrderDetailsView
        view.findViewById<FSToolbar>(R.id.history_details_toolbar)
            ?.setNavigationClickListener(CloseScreenAction)

        loadOrderFromArguments()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        detailsView = null
        // Cancels a branch load still in flight, so its success handler does not run after the
        // view is gone.
        branchUseCase.cancel("HistoryOrderDetailsFragment")
    }

    /**
     * With no id or no cached order, the screen leaves. Otherwise branch data supplies image URLs:
     * cached data is merged at once, and missing data is loaded first with errors reported to the
     * view.
     */
    private fun loadOrderFromArguments() {
        val orderId = arguments?.getString("EXTRA_ORDER")
        val order = OrderCache.findOrderById(orderId)
        if (order == null) {
            view?.post { getRouter().navigateBack() } // not while the screen is being opened
            return
        }

        val branch = OfferCache.branchData
        if (branch == null) {
            val resultHandler = ErrorReportingResultHandler<BranchDataResponse>()
            resultHandler.setReporter(detailsView)
            resultHandler.setOnSuccess { response ->
                bindOrder(
                    CartImageMerger.mergeImageUrls(
                        response, order
                    )
                )
            }

            branchUseCase.loadBranchData(resultHandler, "HistoryOrderDetailsFragment")
            return
        }

        bindOrder(CartImageMerger.mergeImageUrls(branch, order))
    }

    // The side menu's navigation: still there when its first step has closed this screen (OpenMenuAndBasketAction)
    fun routerAccess(): MenuNavigator? = MainActivity.get()

    // The order reloaded after a cancel (OrderLookupCallback)
    fun invokeBindOrder(order: Order) = bindOrder(order)

    /**
     * Each click handler keeps the order passed here; a later call with a reloaded order replaces
     * all four handlers.
     */
    private fun bindOrder(order: Order) {
        val view = detailsView

        view?.bind(order)
        view?.setRepeatClick {
            OrderEvents.onRepeatOrderClick()
            retryOrder(order)
        }
        view?.setWriteFeedback {
            OrderEvents.onOrderWriteFeedbackClick()
            leaveReview(order)
        }
        view?.setCancelClick {
            OrderEvents.onCancelOrderClick()
            cancelOrder(order)
        }
        view?.setPayClick {
            OrderEvents.onPayOrderClick()
            payOrder(order)
        }
    }

    /**
     * Orders without an id cannot be cancelled. Only NoInternetException gets this dialog; other
     * errors are left to the handler's reporter.
     */
    private fun cancelOrder(order: Order) {
        val orderId = order.id ?: return

        val command = CancelOrderCommand(orderId)
        val resultHandler = ErrorReportingResultHandler<CancelOrderResponse>()
        resultHandler.setReporter(detailsView)
        resultHandler.setOnError { error ->
            if (error is NoInternetException) {
                FeedbackEvents.onSendFeedbackFailure()
                showAttentionResourceFor(R.string.error_cancel_order) {
                    addOkButton {}
                }
            }
        }
        resultHandler.setOnSuccess { response ->
            sendResult("HistoryOrderDetailsFragment", response.isSuccess)
            if (response.isSuccess) loadOrderById(orderId)
        }

        foodSoulController.execute(command, resultHandler)
    }

    /**
     * No reporter is set here, so only a missing connection is shown. The success path goes to
     * OrderLookupCallback together with this fragment.
     */
    private fun loadOrderById(orderId: String) {
        val resultHandler = ErrorReportingResultHandler<OrderHistoryResponse>()
        resultHandler.setOnError { error ->
            if (error is NoInternetException) {
                context.showAttentionText(this.getString(R.string.error_loading)) {
                    addOkButton {}
                }
            }
        }
        resultHandler.setOnSuccess(OrderLookupCallback(orderId, this))

        val command = GetOrderHistoryCommand(orderId)
        foodSoulController.execute(command, resultHandler)
    }

    /**
     * When OrderGate refuses a new order, only the shop-closed notice is shown.
     */
    private fun retryOrder(order: Order) {
        if (OrderGate.canPlaceOrder()) {
            loadBranchForRepeat(order)
        } else {
            showShopClosedFor()
        }
    }

    /**
     * Cached branch data is used directly; otherwise it is loaded first and the repeat continues
     * in the success handler.
     */
    private fun loadBranchForRepeat(order: Order) {
        val branch = OfferCache.branchData

        if (branch != null) {
            repeatOrder(order, branch)
            return
        }

        val resultHandler = ErrorReportingResultHandler<BranchDataResponse>()
        resultHandler.setReporter(detailsView)
        resultHandler.setOnSuccess { response ->
            repeatOrder(order, response)
        }

        branchUseCase.loadBranchData(resultHandler, "HistoryOrderDetailsFragment")
    }

    /**
     * toCartItems fills missingItemNames with entries it could not map. For example, two missing
     * names "A" and "B" are joined as "A, B" into the translated message. OK then adds whatever
     * items remain.
     */
    private fun repeatOrder(order: Order, branch: BranchDataResponse) {
        val missingItemNames = ArrayList<String>()
        val items = CartItemMapper.toCartItems(order.cartOrder, missingItemNames, branch)
        if (missingItemNames.isNotEmpty()) {
            val missedItems = TranslatedStrings.getString(R.string.error_items_are_missing)

            context.showAttentionText(
                String.format(missedItems, missingItemNames.joinToString())
            ) {
                addOkButton {
                    addItemsToCart(branch, items)
                }
            }
            return
        }

        addItemsToCart(branch, items)
    }

    /**
     * An empty list leaves the basket untouched and only offers the menu.
     */
    private fun addItemsToCart(
        branch: BranchDataResponse,
        items: List<CartItem>
    ) {
        if (items.isEmpty()) {
            context.showAttentionResource(R.string.error_incorrect_basket) {
                addButton(R.string.general_go_to_menu) {
                    activityListener?.setCurrentItem(MenuTypeItem.MENU)
                }

                addCancelButton {}
            }
            return
        }

        // Every special offer's API check flag is reset before the basket changes.
        branch.specialOffers?.forEach { offer -> offer.setApiChecked(false) }

        // Clearing first means the repeated order replaces the current cart rather than adding to
        // it.
        basket.clear()

        for (item in items) basket.addItem(item)

        // After adding, the dialog offers the menu, checkout through OpenMenuAndBasketAction, or
        // cancel.
        context.showAttentionResource(R.string.basket_order_added_to) {
            addButton(R.string.general_go_to_menu) {
                activityListener?.setCurrentItem(MenuTypeItem.MENU)
            }

            addButton(
                R.string.general_checkout, null, true,
                OpenMenuAndBasketAction(this@OrderDetailsFragment)
            )

            addCancelButton {}
        }
    }

    /**
     * Needs both number and id. The feedback is stored in OrderCache before switching to the
     * REVIEWS item, so it is already in place when that item opens.
     */
    private fun leaveReview(order: Order) {
        val orderNumber = order.number
        val orderId = order.id
        if (orderNumber == null) return
        if (orderId == null) return

        val feedback = OrderFeedback(orderId, orderNumber, order.date)
        OrderCache.feedback = feedback
        activityListener?.setCurrentItem(MenuTypeItem.REVIEWS)
    }


    /**
     * Every payUseCase step for this screen reports back through this callback.
     */
    private fun createPaymentCallback(): PayUseCase.Callback {
        return object : PayUseCase.Callback {
            override fun onResult(success: Boolean, orderId: String) {
                isLoading = false
                onHide()

                if (success) {
                    showPaymentFlow(orderId)
                }
            }

            override fun onFinished(success: Boolean) {
                isLoading = false
                onHide()

                // Reloads using the id from the arguments, not the id of the order being paid.
                arguments?.getString("EXTRA_ORDER")?.let { loadOrderById(it) }
                sendResult("HistoryOrderDetailsFragment", success) // the list under this screen shows the payment
            }

            override fun onStart() {
                isLoading = true
            }

            override fun onProgress() {
                isLoading = true
            }

            /**
             * Called by onResult and onFinished.
             */
            override fun onHide() {
            }

            override fun onD3S(d3S: D3S) {
                openD3SPayment(d3S)
            }
        }
    }

    /**
     * Like openPaymentUrl, the listener goes up before navigation so the 3-D Secure page's result
     * is caught.
     */
    private fun openD3SPayment(d3S: D3S) {
        listenPaymentResult()
        getRouter().navigateTo(ScreenRegistry.webPaymentD3sScreen(d3S), false)
    }

    private fun listenPaymentResult() {
        setResultListener(
            "RESULT_PAYMENT"
        ) { onPaymentResult(it) }
    }

    // Continues the payment on success, offers a retry when a failed payment has an order id.
    private fun onPaymentResult(it: Any) {
        // Values of any other type are ignored.
        val result = it as? WebPaymentFragment.Result ?: return
        val orderId = result.orderId

        // Success with a non-empty id continues the payment; success with a null or empty id
        // finishes it as successful. Failure with any non-null id, even an empty one, offers a
        // retry; failure without an id does nothing.
        when {
            result.success -> {
                if (!orderId.isNullOrEmpty()) {
                    showPaymentFlow(orderId)
                } else {
                    payUseCase.finishPayment(true, null)
                }
            }

            orderId != null -> {
                payUseCase.retryPayment {
                    OrderEvents.onOrderFailure()
                    payFromHistory(orderId)
                }
            }
        }
    }

    /**
     * The id is stored under "EXTRA_ORDER", which loadOrderFromArguments and onFinished both read.
     */
    companion object {
        fun createWithOrderId(orderId: String): OrderDetailsFragment {
            val fragment = OrderDetailsFragment()
            val arguments = Bundle()
            arguments.putString("EXTRA_ORDER", orderId)
            fragment.setArguments(arguments)
            return fragment
        }
    }

}
