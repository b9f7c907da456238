package com.foodsoul.presentation.feature.webpayment.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.foodsoul.data.dto.payment.D3S
import com.foodsoul.data.dto.payment.UrlBack

/**
 * The payment page (the bank's card form, or a 3-D Secure step). Reaching the success or the failure
 * address of [UrlBack] ends the payment; links to other apps (bank apps, "intent:" links) are handed out.
 */
class FoodSoulWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebView(context, attrs) {

    interface Listener {
        fun onPaymentSuccess()
        fun onPaymentFailure()
        fun showProgress()
        fun updateProgress(progress: Int)
        fun openExternalApp(intent: Intent)
    }

    private var listener: Listener? = null
    private var urlBack: UrlBack? = null
    private var finished = false

    init {
        // Scripts and DOM storage stay on for every page this view loads, including pages reached
        // by redirects.
        @SuppressLint("SetJavaScriptEnabled")
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = PaymentClient()
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // WebChromeClient reports progress from 0 to 100.
                listener?.updateProgress(newProgress)
            }
        }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /** Opens the payment page; [urlBack] tells where it leads once paid or failed. */
    fun loadUrl(url: String, urlBack: UrlBack, listener: Listener) {
        // Set before loading, so the very first redirect is already checked against [urlBack].
        start(urlBack, listener)
        loadUrl(url)
    }

    /** Opens the 3-D Secure step of a Google Pay payment (its form is posted to the bank's page). */
    fun loadGooglePay(d3s: D3S, listener: Listener) {
        start(d3s.urlBack ?: UrlBack(), listener)
        // With no address the payment fails at once, after showProgress has already been called.
        val url = d3s.url ?: return listener.onPaymentFailure()
        val form = d3s.postData
        // With form data the page is opened by a POST with the data as its body (UTF-8 bytes);
        // without it, by a plain GET.
        if (form.isNullOrEmpty()) loadUrl(url) else postUrl(url, form.toByteArray())
    }

    private fun start(urlBack: UrlBack, listener: Listener) {
        this.urlBack = urlBack
        this.listener = listener
        // Reset so this view can report the outcome of each new payment.
        finished = false
        listener.showProgress()
    }

    /** True when the address ends the payment or belongs to another app (then the page does not load it). */
    private fun handleUrl(url: String): Boolean {
        val back = urlBack
        when {
            // Before any payment has started, every address loads normally.
            back == null -> return false
            isBackUrl(url, back.success) -> finish(true)
            isBackUrl(url, back.fail) -> finish(false)
            else -> {
                val uri = Uri.parse(url)
                val scheme = uri.scheme?.lowercase()
                // Web addresses load in the page; any other scheme is handed out as an intent.
                if (scheme == "http" || scheme == "https" || scheme == "about" || scheme == "data") return false
                val intent = if (scheme == "intent") {
                    try {
                        Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    } catch (e: Exception) {
                        // An "intent:" link that cannot be parsed is dropped: it neither loads nor
                        // opens anything.
                        return true
                    }
                } else {
                    Intent(Intent.ACTION_VIEW, uri)
                }
                listener?.openExternalApp(intent)
            }
        }
        return true
    }

    private fun isBackUrl(url: String, backUrl: String?): Boolean =
        !backUrl.isNullOrEmpty() && url.startsWith(backUrl)

    private fun finish(success: Boolean) {
        // Only the first outcome is reported, as both shouldOverrideUrlLoading and onPageStarted
        // can see the same back address.
        if (finished) return
        finished = true
        // Stops the back address from loading any further in the page.
        stopLoading()
        if (success) listener?.onPaymentSuccess() else listener?.onPaymentFailure()
    }

    private inner class PaymentClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
            handleUrl(request.url.toString())

        @Deprecated("Pages on old systems come here")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = handleUrl(url)

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            val back = urlBack
            // A redirect after a form post reaches here without shouldOverrideUrlLoading
            if (back != null && (isBackUrl(url, back.success) || isBackUrl(url, back.fail))) {
                // A started page cannot be cancelled from here, so finish stops it instead and
                // super is skipped.
                handleUrl(url)
                return
            }
            super.onPageStarted(view, url, favicon)
        }
    }
}
