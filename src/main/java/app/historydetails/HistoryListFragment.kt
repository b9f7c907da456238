/*
 * Loads order history pages through the fragment's own controller with an
 * ErrorReportingResultHandler, shows them in OrderHistoryAdapter and copies each page into
 * OrderCache. Paging is keyed by the id of the last order shown, and a refresh drops both the
 * adapter's list and the cache. A payment starts from a card's Pay button or from the arguments of
 * newPaymentInstance, and goes either to the web payment screen or to the payment gateway. The web
 * result comes back through the RESULT_PAYMENT listener into PayUseCase, whose callback drives the
 * progress and reloads the list when it finishes. As its handlers' ConfirmCallbacks, the fragment
 * shows a progress view unless the pull-to-refresh spinner is already showing.
 */
package app.historydetails

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import api.command.OrderHistoryCommand
import app.base.BaseListAdapter
import app.base.ToolbarFragment
import app.callbacks.ErrorReportingResultHandler
import app.cart.TranslatedStrings
import app.di.AppComponent
import app.dialog.getRouter
import app.dialog.showAttentionText
import app.dialog2.addCancelButton
import app.dialog2.addOkButton
import app.history.adapter.OrderHistoryAdapter
import app.navigation.ScreenRegistry
import app.navigation.setResultListener
import app.offers.branch.PayUseCase
import app.orders.OrderCache
import app.prefs.LocationPrefs
import app.ui2.ConfirmCallbacks
import com.foodsoul.data.dto.history.Order
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.dto.payment.D3S
import com.foodsoul.data.dto.payment.Payment
import com.foodsoul.data.dto.payment.PaymentType
import com.foodsoul.data.ws.response.OrderHistoryResponse
import com.foodsoul.presentation.base.view.ShadowNotifyButton
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import com.google.gson.Gson
import googlepay.PaymentGateway
import javax.inject.Inject
import kz.FoodSoul.AtyrauHutorok.R
import payment.WebPaymentFragment

/**
 * The client's orders, newest first, a page at a time (the next page loads as the list is scrolled
 * to its end); pull to refresh. A card opens the order's details; "Pay" pays an unpaid online order
 * (payment page or Google Pay). Opened by newPaymentInstance right after an online order is placed, it
 * opens that order's payment at once.
 */
class HistoryListFragment : ToolbarFragment(), ConfirmCallbacks {

    /**
     * Shared from the graph; it runs on the app-wide controller rather than on this fragment's
     * own.
     */
    @Inject
    lateinit var payUseCase: PayUseCase

    /**
     * View references, cleared in onDestroyView; they are used only through null-safe calls, so an
     * answer that arrives after the view is gone touches no view.
     */
    private var refreshLayout: SwipeRefreshLayout? = null
    private var emptyView: ShadowNotifyButton? = null
    private var progressView: View? = null

    /**
     * Outlives the view, and paging reads the last loaded order from it.
     */
    private val adapter = OrderHistoryAdapter()
    /**
     * Prevents a second page from starting while one loads. It is reset when the view goes, so a
     * new view can page even if the earlier answer never arrives.
     */
    private var loading = false
    /**
     * Becomes false once a page comes back shorter than PAGE_SIZE.
     */
    private var hasMorePages = true
    /**
     * Whether onConfirm may show the progress view for the current request; pull-to-refresh and
     * paging set it to false.
     */
    private var showProgress = true
    /**
     * The payment started last, used as a fallback on retry when OrderCache has no order with that
     * id.
     */
    private var lastPayment: Payment? = null

    override fun injectComponent(component: AppComponent) {
        component.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_history_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = ViewCompat.requireViewById<FSToolbar>(view, R.id.history_toolbar)
        setupToolbar(toolbar)
        toolbar.title = TranslatedStrings.getString(R.string.title_order_history)

        refreshLayout = view.findViewById(R.id.history_swipe_refresh)
        emptyView = view.findViewById(R.id.history_empty)
        progressView = view.findViewById(R.id.history_progress)

        refreshLayout?.setOnRefreshListener { loadOrders(refresh = true, withProgress = false) }
        emptyView?.setTexts(R.string.history_empty, R.string.general_go_to_menu)
        emptyView?.setOnButtonClickListener { activityListener?.setCurrentItem(MenuTypeItem.MENU) }

        val layoutManager = LinearLayoutManager(context)
        val list = ViewCompat.requireViewById<RecyclerView>(view, R.id.history_list)
        list.layoutManager = layoutManager
        list.adapter = adapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Fires from three items before the end; with 20 items, reaching position 17 or
                // later loads the next page. An empty list never pages from here, because the
                // first load comes from onViewCreated.
                val nearEnd = layoutManager.findLastVisibleItemPosition() >= adapter.itemCount - 3
                if (nearEnd && hasMorePages && !loading && !adapter.isEmpty()) {
                    loadOrders(refresh = false, withProgress = false)
                }
            }
        })

        adapter.listener = { order -> openOrder(order) }
        adapter.mapClickListener = { address -> showRoute(address) }
        adapter.payClickListener = { orderId, payment -> payOrder(orderId, payment) }

        // an order cancelled or paid in its details comes back with its new status
        setResultListener("HistoryOrderDetailsFragment") { changed ->
            if (changed == true) loadOrders(refresh = true, withProgress = false)
        }

        // The first page shows the full progress view. payFromArguments runs right after, so a
        // freshly placed online order opens its payment while the list is still loading.
        loadOrders(refresh = true, withProgress = true)
        payFromArguments()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        refreshLayout = null
        emptyView = null
        progressView = null
        loading = false
    }

    private fun loadOrders(refresh: Boolean, withProgress: Boolean) {
        showProgress = withProgress
        loading = true
        val limit = BaseListAdapter.PAGE_SIZE
        // A refresh asks from the top with a null id; a next page asks from the id of the last
        // loaded order.
        val lastReceiveId = if (refresh) null else adapter.items.lastOrNull()?.id
        val handler = ErrorReportingResultHandler<OrderHistoryResponse>()
        handler.progressView = this
        handler.setOnSuccess { response ->
            loading = false
            val page = response.orders.orEmpty()
            // A full page means there may be more. If PAGE_SIZE were 20, a page of 20 would keep
            // paging on and a page of 7 would end it.
            hasMorePages = page.size >= limit
            // The cache follows the adapter: it is cleared on refresh before the page is added, so
            // findOrderById sees only the loaded orders.
            if (refresh) OrderCache.clearOrders()
            OrderCache.addOrders(page)
            adapter.setItems(if (refresh) page else adapter.items + page)
            showEmptyState(adapter.isEmpty())
        }
        handler.setOnError {
            loading = false
            showEmptyState(adapter.isEmpty())
        }
        // Runs on the fragment's own controller from injectBase.
        foodSoulController.execute(OrderHistoryCommand(lastReceiveId, limit), handler, false)
    }

    /**
     * An empty list hides the refresh layout and shows the go-to-menu button in its place.
     */
    private fun showEmptyState(empty: Boolean) {
        emptyView?.isVisible = empty
        refreshLayout?.isVisible = !empty
    }

    private fun openOrder(order: Order) {
        // An order without an id cannot be opened.
        val orderId = order.id ?: return
        getRouter().navigateTo(ScreenRegistry.orderHistoryDetailsScreen(orderId))
    }

    // Builds a route to the address in a maps app
    private fun showRoute(address: String) {
        context.showAttentionText(TranslatedStrings.getString(R.string.navigation_route) + "\n" + address) {
            addOkButton { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address)))) }
            addCancelButton {}
        }
    }

    // The payment asked for by newPaymentInstance is opened once
    private fun payFromArguments() {
        // Only the order id is removed after use, so a recreated view does not pay again; the
        // payment JSON stays but is ignored without the id.
        val args = arguments ?: return
        val orderId = args.getString(EXTRA_ORDER_ID) ?: return
        // A missing or empty payment string makes Gson return null, and then nothing opens.
        val payment = Gson().fromJson(args.getString(EXTRA_PAYMENT), Payment::class.java) ?: return
        args.remove(EXTRA_ORDER_ID)
        payOrder(orderId, payment)
    }

    /**
     * Only online and gateway payments start here; any other type is only remembered as
     * lastPayment.
     */
    private fun payOrder(orderId: String, payment: Payment) {
        lastPayment = payment
        when (payment.type) {
            PaymentType.ONLINE -> openPaymentUrl(orderId, payment)
            PaymentType.GOOGLE_PAY -> startGatewayPayment(orderId, payment)
            else -> {}
        }
    }

    private fun startGatewayPayment(orderId: String, payment: Payment) {
        // Without a merchant id or a gateway, nothing is launched.
        val merchantId = payment.merchantId ?: return
        val gateway = payment.gateway ?: return
        PaymentGateway.launch(hostCallbacks, LocationPrefs.currencyCode, merchantId, gateway, 77, orderId)
    }

    private fun openPaymentUrl(orderId: String, payment: Payment) {
        val urlBack = payment.urlBack ?: return
        // The listener is registered before navigating, so the payment screen's result reaches
        // onPaymentResult.
        setResultListener("RESULT_PAYMENT") { onPaymentResult(it) }
        getRouter().navigateTo(ScreenRegistry.webPaymentScreen(orderId, urlBack), false)
    }

    // The page reported success: the server is asked whether the money came; a failure can be retried
    private fun onPaymentResult(data: Any) {
        // Anything other than a WebPaymentFragment.Result, or a result without an order id, is
        // ignored.
        val result = data as? WebPaymentFragment.Result ?: return
        val orderId = result.orderId ?: return
        if (result.success) {
            payUseCase.startPayment("HistoryListFragment", orderId, paymentCallback)
        } else {
            // Retry uses the cached order's payment first, then lastPayment; with neither, no
            // retry is offered.
            val payment = OrderCache.findOrderById(orderId)?.payment ?: lastPayment ?: return
            payUseCase.retryPayment { payOrder(orderId, payment) }
        }
    }

    /**
     * One callback shared by every payment check this fragment starts.
     */
    private val paymentCallback = object : PayUseCase.Callback {
        override fun onResult(success: Boolean, orderId: String) {
            // Each round hides the progress first; a true result starts another check with this
            // same callback, so checking repeats for as long as results come back true.
            onCancel()
            // still waiting for the money: checked again
            if (success) payUseCase.startPayment("HistoryListFragment", orderId, this)
        }

        override fun onFinished(success: Boolean) {
            onCancel()
            // The list is reloaded with progress only while the view exists, so a paid order shows
            // its new status.
            if (view != null) loadOrders(refresh = true, withProgress = true)
        }

        override fun onStart() {
            // The start of a payment always shows progress, even after a pull-to-refresh turned it
            // off.
            showProgress = true
            onConfirm()
        }

        override fun onProgress() {
            onConfirm()
        }

        override fun onHide() {
            onCancel()
        }

        override fun onD3S(d3S: D3S) {
            // The D3S page reuses RESULT_PAYMENT, so its outcome goes through onPaymentResult too.
            setResultListener("RESULT_PAYMENT") { onPaymentResult(it) }
            getRouter().navigateTo(ScreenRegistry.webPaymentD3sScreen(d3S), false)
        }
    }

    override fun onConfirm() {
        // Shown only when the current request asked for progress and no pull-to-refresh spinner is
        // already showing.
        if (showProgress && refreshLayout?.isRefreshing != true) progressView?.isVisible = true
    }

    override fun onCancel() {
        // Ends both spinners, whichever of them was shown.
        refreshLayout?.isRefreshing = false
        progressView?.isVisible = false
    }

    companion object {
        private const val EXTRA_ORDER_ID = "EXTRA_ORDER_ID"
        private const val EXTRA_PAYMENT = "EXTRA_PAYMENT"

        fun newInstance(): HistoryListFragment = HistoryListFragment()

        /**
         * The payment is stored in the arguments as Gson JSON and is read back by payFromArguments
         * once the first load has started.
         */
        fun newPaymentInstance(orderId: String, payment: Payment): HistoryListFragment {
            val fragment = HistoryListFragment()
            val arguments = Bundle()
            arguments.putString(EXTRA_ORDER_ID, orderId)
            arguments.putString(EXTRA_PAYMENT, Gson().toJson(payment))
            fragment.arguments = arguments
            return fragment
        }
    }
}
