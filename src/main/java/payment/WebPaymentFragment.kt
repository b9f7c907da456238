/*
 * Shows a web view that runs either a card payment page or a Google Pay step, chosen by which
 * arguments one of the two factory methods put in the bundle. onViewCreated resolves the type,
 * navigating back at once if the arguments fit neither, then loads the page with an inner
 * listener. That listener sends a Result under "RESULT_PAYMENT", navigates back and detaches
 * itself from the web view; it also drives the progress bar and asks before opening another app.
 * Back presses walk the web view's history first.
 */
package payment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.BaseFragment
import app.di.AppComponent
import app.dialog.getRouter
import app.dialog.setVisibilityState
import app.dialog.show
import app.dialog.showAttentionResourceFor
import app.dialog2.addButton
import app.dialog2.addCancelButton
import app.menu.BackPressHandler
import app.navigation.sendResult
import app.prefs.LocationPrefs
import app.ui.attachKeyboardUtil
import com.foodsoul.data.dto.payment.D3S
import com.foodsoul.data.dto.payment.UrlBack
import com.foodsoul.presentation.base.view.PrimaryProgressBarView
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import com.foodsoul.presentation.feature.webpayment.view.FoodSoulWebView
import kz.FoodSoul.AtyrauHutorok.R
import network.ApiProvider

class WebPaymentFragment : BaseFragment(), BackPressHandler {

    /**
     * Payload sent under "RESULT_PAYMENT"; orderId is null for Google Pay instances, since only
     * newInstance puts EXTRA_ORDER_ID.
     */
    data class Result(val success: Boolean, val orderId: String?)

    private var toolbar: FSToolbar? = null

    private var webView: FoodSoulWebView? = null

    private var progressBar: PrimaryProgressBarView? = null

    /**
     * Holds the listener handed to the web view; dropped in onDestroyView.
     */
    private var listener: WebPaymentListener? = null

    private enum class PaymentType { GOOGLE_PAY, CARD }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_web_payment, container, false)?.also { view ->
            toolbar = view.findViewById(R.id.webPaymentToolbar)
            webView = view.findViewById(R.id.webPaymentD3sView)
            progressBar = view.findViewById(R.id.webPaymentProgressBar)
        }

    override fun onDestroyView() {
        listener = null
        // Detaches the listener so no payment callbacks arrive once the view is destroyed.
        webView?.setListener(null)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Arguments that match neither payment type leave the screen before anything is set up.
        val paymentType = resolvePaymentType() ?: run {
            getRouter().navigateBack()
            return
        }

        attachKeyboardUtil()

        toolbar?.setNavigationClickListener { getRouter().navigateBack() }
        when (paymentType) {
            PaymentType.CARD        -> loadCardPayment()
            PaymentType.GOOGLE_PAY  -> loadGooglePayPayment()
        }
    }

    override fun injectComponent(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    /**
     * True when the web view went to its previous page; false lets the caller handle back itself.
     */
    override fun handleBackPress(): Boolean =
        if (webView?.canGoBack() == true) {
            webView?.goBack()
            true
        } else {
            false
        }

    private fun resolvePaymentType(): PaymentType? {
        val args = arguments ?: return null
        return when {
            // Card is checked first and needs both EXTRA_URL and EXTRA_URL_BACK; a bundle with
            // only one of them and no EXTRA_3DS_GP gives null.
            args.getString("EXTRA_URL") != null && args.getSerializable("EXTRA_URL_BACK") != null -> PaymentType.CARD
            args.getSerializable("EXTRA_3DS_GP") != null                                          -> PaymentType.GOOGLE_PAY
            else                                                                                  -> null
        }
    }

    private fun loadCardPayment() {
        val args = arguments ?: return
        val paymentUrl = args.getString("EXTRA_URL") ?: return
        // If the stored value is not a UrlBack, nothing is loaded.
        val urlBack = arguments?.getSerializable("EXTRA_URL_BACK") as? UrlBack ?: return
        val paymentListener = WebPaymentListener().also { listener = it }
        webView?.loadUrl(paymentUrl, urlBack, paymentListener)
    }

    private fun loadGooglePayPayment() {
        val d3s = arguments?.getParcelable<D3S>("EXTRA_3DS_GP") ?: return
        val paymentListener = WebPaymentListener().also { listener = it }
        webView?.loadGooglePay(d3s, paymentListener)
    }

    private inner class WebPaymentListener : FoodSoulWebView.Listener {

        override fun onPaymentSuccess() {
            // Order id is read from the arguments, matching the id in the payment URL.
            sendResult("RESULT_PAYMENT", Result(true, arguments?.getString("EXTRA_ORDER_ID")))
            getRouter().navigateBack()
            webView?.setListener(null)
        }

        override fun onPaymentFailure() {
            sendResult("RESULT_PAYMENT", Result(false, arguments?.getString("EXTRA_ORDER_ID")))
            getRouter().navigateBack()
            webView?.setListener(null)
        }

        override fun showProgress() {
            progressBar?.show()
        }

        override fun updateProgress(progress: Int) {
            // Shown only for progress 1 to 99; 0 and 100 hide it.
            progressBar?.setVisibilityState(progress in 1..99)
        }

        override fun openExternalApp(intent: Intent) {
            // Asks first; only the confirm button starts the intent, and cancel does nothing.
            showAttentionResourceFor(R.string.payment_open_another_app) {
                addButton(R.string.about_social_open) { startActivity(intent) }
                addCancelButton {}
            }
        }
    }

    companion object Factory {
        fun newInstance(orderId: String, urlBack: UrlBack) = WebPaymentFragment().apply {
            arguments = Bundle().apply {
                putString("EXTRA_ORDER_ID", orderId)
                // For orderId "42" this gives baseUrl() followed by "payments/?order_id=42".
                putString("EXTRA_URL", "${ApiProvider.baseUrl()}payments/?order_id=$orderId")
                putSerializable("EXTRA_URL_BACK", urlBack)
            }
        }

        fun newGooglePayInstance(d3s: D3S) = WebPaymentFragment().apply {
            arguments = Bundle().apply {
                // Only EXTRA_3DS_GP is set, so resolvePaymentType picks GOOGLE_PAY.
                putParcelable("EXTRA_3DS_GP", d3s)
            }
        }
    }
}
