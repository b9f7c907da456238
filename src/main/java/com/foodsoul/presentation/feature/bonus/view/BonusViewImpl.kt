package com.foodsoul.presentation.feature.bonus.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.cart.TranslatedStrings
import app.dialog.bindChildView
import app.dialog.getRouter
import app.dialog.setVisibilityState
import app.toolbar.BackToolbarItem
import app.ui2.ConfirmCallbacks
import bonus.ui.BonusAdapter
import com.foodsoul.data.ws.response.ClientBonusesResponse
import com.foodsoul.presentation.base.view.ShadowNotifyButton
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import kz.FoodSoul.AtyrauHutorok.R

/**
 * The client's bonus history (root of fragment_bonuses), loaded a page at a time: the first page on start and
 * on pull-to-refresh, the next one (after the last operation shown) when the list is scrolled to its end.
 * While the first page loads with progress (onConfirm .. onCancel) the progress overlay is shown.
 */
class BonusViewImpl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), ConfirmCallbacks {

    private val toolbar: FSToolbar by bindChildView(R.id.bonusesToolbar)
    private val refreshLayout: SwipeRefreshLayout by bindChildView(R.id.bonusesRefresh)
    private val recyclerView: RecyclerView by bindChildView(R.id.bonusesRecycler)
    private val emptyView: ShadowNotifyButton by bindChildView(R.id.bonusesEmpty)
    private val progressView: View by bindChildView(R.id.bonusesProgressView)

    private val adapter = BonusAdapter()
    private var loadListener: ((Int, Boolean, Boolean, Boolean) -> Unit)? = null
    private var loadDetailListener: ((Int, String) -> Unit)? = null
    private var loaded = false
    private var hasMorePages = false
    private var pageLoading = false

    override fun onFinishInflate() {
        super.onFinishInflate()
        toolbar.title = TranslatedStrings.getString(R.string.bonuses_title)
        toolbar.navigationView = BackToolbarItem(context)
        toolbar.setNavigationClickListener { getRouter().navigateBack() }

        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The end is reached once the list cannot scroll further down. This fires on every
                // scroll event, so loadNextPage has to drop repeats.
                if (!recyclerView.canScrollVertically(1)) loadNextPage()
            }
        })
        // A pull-to-refresh shows no overlay, since the swipe spinner is already showing. It skips
        // the cache and drops the cached first page.
        refreshLayout.setOnRefreshListener { loadListener?.invoke(PAGE_SIZE, false, false, true) }
        // The empty state's button reloads with the overlay. It covers both an empty history and a
        // failed load.
        emptyView.setOnButtonClickListener { updateItems(true) }
    }

    // listener(limit, withProgress, fromCache, terminated) loads the first page; terminated drops the cached one
    fun setOnLoadBonusesListener(listener: (Int, Boolean, Boolean, Boolean) -> Unit) {
        loadListener = listener
    }

    // listener(limit, lastReceiveId) loads the page after the operation lastReceiveId
    fun setOnLoadBonusDetailListener(listener: (Int, String) -> Unit) {
        loadDetailListener = listener
    }

    // Nothing shown yet, or the last load failed
    fun shouldReload(): Boolean = !loaded

    // Loads the first page again, from the cache first when there is one
    fun updateItems(withProgress: Boolean) {
        loadListener?.invoke(PAGE_SIZE, withProgress, true, false)
    }

    fun setBonuses(response: ClientBonusesResponse) {
        val reports = response.data.orEmpty()
        loaded = true
        pageLoading = false
        // A full page means more may follow, and a short one ends paging. With exactly 20
        // operations the next request comes back empty and stops it.
        hasMorePages = reports.size >= PAGE_SIZE
        refreshLayout.isRefreshing = false
        adapter.setItems(reports)
        showEmptyState(reports.isEmpty(), R.string.bonuses_empty)
    }

    fun setBonusDetail(response: ClientBonusesResponse) {
        val reports = response.data.orEmpty()
        pageLoading = false
        hasMorePages = reports.size >= PAGE_SIZE
        // Rows already shown are skipped by id. Rows without an id cannot be matched, so they are
        // always added.
        val known = adapter.items.mapNotNull { it.id }.toSet()
        val added = reports.filter { it.id == null || it.id !in known }
        if (added.isNotEmpty()) adapter.updateItems(adapter.items + added)
    }

    fun onLoadError() {
        pageLoading = false
        refreshLayout.isRefreshing = false
        // An error leaves a non-empty list as it is. Only with nothing shown does it show the
        // error and make shouldReload true.
        if (adapter.isEmpty()) {
            loaded = false
            showEmptyState(true, R.string.error_loading_bonuses)
        }
    }

    override fun onConfirm() {
        progressView.setVisibilityState(true)
    }

    override fun onCancel() {
        progressView.setVisibilityState(false)
    }

    private fun loadNextPage() {
        if (!hasMorePages || pageLoading) return
        // With no id on the last row there is nothing to page after. The flag is then left unset.
        val lastId = adapter.items.lastOrNull()?.id ?: return
        // Set before the request, so scroll events while it runs ask nothing more. setBonuses,
        // setBonusDetail or onLoadError clears it.
        pageLoading = true
        loadDetailListener?.invoke(PAGE_SIZE, lastId)
    }

    private fun showEmptyState(empty: Boolean, message: Int) {
        emptyView.setMessage(TranslatedStrings.getString(message), TranslatedStrings.getString(R.string.bonuses_reload))
        emptyView.setVisibilityState(empty)
        recyclerView.setVisibilityState(!empty)
    }

    private companion object {
        const val PAGE_SIZE = 20
    }
}
