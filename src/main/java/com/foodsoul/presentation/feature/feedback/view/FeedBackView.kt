/*
 * Runs the reviews screen: tabs switch between all reviews and the client's own, and each switch
 * clears the list and loads again. Loading, paging and sending go out through listeners set by the
 * owner, and the results come back through the show methods. Those methods filter out reviews
 * banned on this device and clear the paging flags. A next page is asked for by the last shown id
 * when a downward scroll nears the list's end. The send row gets the pending orders whenever it is
 * attached, because it may be created after they arrived.
 */
package com.foodsoul.presentation.feature.feedback.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.annotation.AttrRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.base.BaseListAdapter
import app.cart.TranslatedStrings
import app.dialog.bindChildView
import app.dialog.setVisibilityState
import app.prefs.FeedbackBanPref
import app.ui2.ConfirmCallbacks
import com.foodsoul.data.dto.feedback.FeedBack
import com.foodsoul.data.dto.feedback.FeedBackType
import com.foodsoul.data.ws.response.FeedBackResponse
import com.foodsoul.data.ws.response.OrderFeedBackResponse
import com.google.android.material.tabs.TabLayout
import feedback.FeedBackAdapter
import feedback2.FeedbackFilter
import java.io.File
import kz.FoodSoul.AtyrauHutorok.R

// The reviews screen: all reviews or the client's own (tabs), paged, with the send form as the list's first row
class FeedBackView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), ConfirmCallbacks {

    private val tabs: TabLayout by bindChildView(R.id.feedback_tabs)
    private val swipe: SwipeRefreshLayout by bindChildView(R.id.feedback_swipe)
    private val recycler: RecyclerView by bindChildView(R.id.feedback_recycler)
    private val progress: ProgressBar by bindChildView(R.id.feedback_progress)

    /**
     * This stays null until setAdapter is called and again after clear. Every use is null-safe, so
     * calls made in those states do nothing.
     */
    private var adapter: FeedBackAdapter? = null
    /**
     * This filter is sent with every load and next-page request, and it decides whether rows offer
     * the complaint button.
     */
    private var userType = FeedbackFilter.FEEDBACK_ALL
    // Whether the last page asked for came back short: nothing more to ask for
    private var allLoaded = false
    /**
     * This flag blocks a second next-page request while one is still out. The show methods and
     * onCancel clear it.
     */
    private var requestingNext = false
    // The orders waiting for a review, kept until the send row is on screen
    private var orderFeedBacks: OrderFeedBackResponse? = null

    /**
     * progress asks for a blocking indicator, isNew allows a cached page, and terminate forces a
     * fresh request. loadFeedBacks is where these values are set.
     */
    private var onLoadFeedBacks: ((userType: FeedbackFilter, limit: Int, progress: Boolean, isNew: Boolean, terminate: Boolean) -> Unit)? = null
    private var onRequestById: ((userType: FeedbackFilter, limit: Int, lastReceivedId: String) -> Unit)? = null
    private var onSendFeedBack: ((message: String, type: FeedBackType?, attachment: File?, orderId: String?) -> Unit)? = null
    private var onAttachClick: ((Boolean) -> Unit)? = null

    init {
        orientation = VERTICAL
    }

    // The content goes below the toolbar the layout declares
    override fun onFinishInflate() {
        super.onFinishInflate()
        inflate(context, R.layout.view_feedback_content, this)
        // Tab order matters, because the selection listener maps position 0 to all reviews and any
        // other position to the client's own.
        tabs.addTab(tabs.newTab().setText(TranslatedStrings.getString(R.string.feedback_tab_all)))
        tabs.addTab(tabs.newTab().setText(TranslatedStrings.getString(R.string.feedback_tab_mine)))
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                userType = if (tab.position == 0) FeedbackFilter.FEEDBACK_ALL else FeedbackFilter.FEEDBACK_USER
                adapter?.setFeedbackFilter(userType)
                // The old filter's rows are dropped and the list is marked not loaded before the
                // request, so rows from the two filters never mix.
                adapter?.setLoaded(false)
                adapter?.setItems(emptyList())
                loadFeedBacks(false)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
                val count = adapter?.itemCount ?: return
                // This fires only on a downward scroll with the last visible row within two of the
                // end. With 20 items, seeing index 18 asks for more.
                if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= count - 2) {
                    requestNextPage()
                }
            }
        })
        recycler.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                if (view is SendFeedbackItemView) {
                    orderFeedBacks?.let { view.showResponse(it) }
                }
            }

            override fun onChildViewDetachedFromWindow(view: View) {}
        })
        // Pull-to-refresh reloads everything, bypassing the cached page.
        swipe.setOnRefreshListener { loadFeedBacks(true) }
    }

    fun setAdapter(adapter: FeedBackAdapter?) {
        this.adapter = adapter
        adapter?.setFeedbackFilter(userType)
        // The adapter's callbacks go through this view's listener fields, so listeners set later
        // are still reached, and listeners cleared later are no longer reached.
        adapter?.setOnSendFeedback { text, type, file, orderId -> onSendFeedBack?.invoke(text, type, file, orderId) }
        adapter?.setOnAttachClick { hasAttachment -> onAttachClick?.invoke(hasAttachment) }
        recycler.adapter = adapter
        if (adapter?.isEmpty() == true) {
            // The first load runs later on the UI thread, and only for an empty adapter. An
            // adapter that kept its rows is shown without a new request.
            post { loadFeedBacks(false) }
        }
    }

    fun setOnLoadFeedBacks(listener: (userType: FeedbackFilter, limit: Int, progress: Boolean, isNew: Boolean, terminate: Boolean) -> Unit) {
        onLoadFeedBacks = listener
    }

    fun setOnRequestById(listener: (userType: FeedbackFilter, limit: Int, lastReceivedId: String) -> Unit) {
        onRequestById = listener
    }

    fun setOnSendFeedBack(listener: (message: String, type: FeedBackType?, attachment: File?, orderId: String?) -> Unit) {
        onSendFeedBack = listener
    }

    fun setOnAttachClick(listener: (Boolean) -> Unit) {
        onAttachClick = listener
    }

    fun hasData(): Boolean = adapter?.isEmpty() == false

    // reload: drop the cached page and ask again for everything shown; otherwise a cached page may show first
    fun loadFeedBacks(reload: Boolean) {
        val limit = adapter?.pageSize() ?: BaseListAdapter.PAGE_SIZE
        // The blocking progress is asked for only when nothing is shown and the swipe spinner
        // isn't already running. For example, reload=true sends isNew=false and terminate=true.
        onLoadFeedBacks?.invoke(userType, limit, !hasData() && !swipe.isRefreshing, !reload, reload)
    }

    private fun requestNextPage() {
        if (allLoaded || requestingNext) return
        // Paging continues after the last shown review's id. With nothing shown, no request is
        // made.
        val lastId = adapter?.items?.lastOrNull()?.id ?: return
        requestingNext = true
        // Next pages always ask for PAGE_SIZE, while the first load uses the adapter's page size
        // when it gives one.
        onRequestById?.invoke(userType, BaseListAdapter.PAGE_SIZE, lastId)
    }

    fun showFeedBacks(response: FeedBackResponse) {
        swipe.isRefreshing = false
        requestingNext = false
        val feedBacks = withoutBanned(response.feedBacks)
        // This uses the raw page size, counted before banned reviews are removed. With a page size
        // of 20, a page of 20 holding 2 banned reviews shows 18 rows and paging still continues.
        allLoaded = (response.feedBacks?.size ?: 0) < (adapter?.pageSize() ?: BaseListAdapter.PAGE_SIZE)
        adapter?.setLoaded(true)
        adapter?.setItems(feedBacks)
    }

    fun showFeedBackById(response: FeedBackResponse) {
        requestingNext = false
        val page = response.feedBacks.orEmpty()
        allLoaded = page.size < BaseListAdapter.PAGE_SIZE
        // With no adapter the page is dropped, but only after the flags above were updated.
        val shown = adapter?.items ?: return
        val ids = shown.map { it.id }.toSet()
        // Only ids not yet shown are appended, so an overlapping page adds no duplicate rows.
        adapter?.setItems(shown + withoutBanned(page).filter { it.id !in ids })
    }

    fun showOrderFeedBacks(response: OrderFeedBackResponse) {
        // The response is kept so that a send row attached later still receives it, through the
        // attach listener in onFinishInflate.
        orderFeedBacks = response
        adapter?.showSendResponse(response)
    }

    fun setAttachment(file: File?) {
        adapter?.setAttachment(file)
    }

    fun clearInput() {
        adapter?.resetSendItem()
    }

    fun scrollToPosition(position: Int) {
        recycler.scrollToPosition(position)
    }

    fun clear() {
        // This detaches the adapter and drops every listener, so later events from this view reach
        // no one.
        recycler.adapter = null
        adapter = null
        onLoadFeedBacks = null
        onRequestById = null
        onSendFeedBack = null
        onAttachClick = null
    }

    private fun withoutBanned(feedBacks: List<FeedBack>?): List<FeedBack> {
        // The bans are read on every call, so a complaint stored meanwhile hides that review on
        // the next load or page.
        val bans = FeedbackBanPref.getFeedbackBans()
        return feedBacks.orEmpty().filter { it.id !in bans }
    }

    override fun onConfirm() {
        // The progress bar shows only when the swipe spinner isn't already showing a running
        // request.
        progress.setVisibilityState(!swipe.isRefreshing)
    }

    override fun onCancel() {
        progress.setVisibilityState(false)
        swipe.isRefreshing = false
        // The paging guard is cleared as well, so the next scroll near the end can ask for the
        // page again.
        requestingNext = false
    }
}
