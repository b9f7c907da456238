/*
 * Shows the branch's informing special offers as a list of sales, with a tinted empty-state icon
 * when there are none. On start it loads only if the adapter is empty: cached branch data is
 * applied at once, then a branch-data request runs and a successful result replaces the list.
 * Swipe-to-refresh reloads without the cache. The fragment also serves as the request's confirm
 * callbacks, showing the progress view on confirm and hiding it, along with the refresh spinner,
 * on cancel.
 */
package app.sales

import app.dialog.accentColor
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapter.SalesAdapter
import app.base.ToolbarFragment
import app.di.AppComponent
import app.dialog.hide
import app.dialog.resolveThemeColor
import app.dialog.show
import app.ui2.ConfirmCallbacks
import app.callbacks.ErrorReportingResultHandler
import com.sdsmdg.harjot.vectormaster.VectorMasterDrawable
import com.foodsoul.data.dto.sale.Sale
import com.foodsoul.data.ws.response.BranchDataResponse
import com.foodsoul.domain.exception.NoInternetException
import com.foodsoul.presentation.base.view.layoutManager.FSStaggeredGridLayoutManager
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import kz.FoodSoul.AtyrauHutorok.R
import offers.cache.OfferCache
import api.command.GetBranchDataCommand

class SalesFragment : ToolbarFragment(), ConfirmCallbacks {

    private val salesAdapter by lazy { SalesAdapter() }
    private lateinit var salesRecyclerView: RecyclerView
    private var progressView: View? = null
    private lateinit var emptyView: ImageView
    private var refreshLayout: SwipeRefreshLayout? = null
    private var layoutManager: FSStaggeredGridLayoutManager? = null

    companion object {
        fun newInstance(): SalesFragment = SalesFragment()
    }

    override fun injectComponent(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_sales, container, false)
    }

    /**
     * Tints the empty-state vector by path name with theme colors: paths 1, 2 and 4 get the main
     * fill, path 3 the main stroke and path 5 the light stroke.
     */
    private fun createEmptyIcon(): Drawable {
        val colorMain = context.resolveThemeColor(R.attr.colorEmptyIconMain)
        val colorLight = context.resolveThemeColor(R.attr.colorEmptyIconLight)
        return VectorMasterDrawable(context, R.drawable.empty_sales).apply {
            getPathModelByName("path_1").setFillColor(colorMain)
            getPathModelByName("path_2").setFillColor(colorMain)
            getPathModelByName("path_3").setStrokeColor(colorMain)
            getPathModelByName("path_4").setFillColor(colorMain)
            getPathModelByName("path_5").setStrokeColor(colorLight)
        }
    }

    private fun applyResponse(response: BranchDataResponse) {
        // Only offers flagged as informing are shown; a null offer list reaches showSales as null
        // and shows the empty view.
        val offers = response.specialOffers?.filter { it.isInforming }
        showSales(offers?.map { Sale(it) })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        salesRecyclerView = view.findViewById(R.id.sales_recyclerView)!!
        setupRecyclerView()
        setupToolbar(view.findViewById<FSToolbar>(R.id.sales_toolbar))
        emptyView = view.findViewById(R.id.empty_view_sales)!!
        emptyView.setImageDrawable(createEmptyIcon())
        progressView = view.findViewById(R.id.progress_view)

        refreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.sales_view_refresh)?.apply {
            setColorSchemeColors(context.accentColor)
        }

        // A pull passes useCache=false both to the cache lookup and to the controller.
        refreshLayout?.setOnRefreshListener {
            loadSales(false)
        }
    }

    private fun setupRecyclerView() {
        // Also runs from a delayed post after a configuration change, so it returns early when the
        // view is gone or the fragment is destroyed.
        if (view == null) return
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) return
        layoutManager = FSStaggeredGridLayoutManager(context, 1)

        salesRecyclerView.apply {
            // Detaching the adapter and layout manager before reattaching them makes the list
            // rebuild its layout with the new single-span manager.
            adapter = null
            layoutManager = null
            adapter = salesAdapter
            layoutManager = this@SalesFragment.layoutManager
        }
    }

    /**
     * Shows sales data
     */
    private fun showSales(sales: List<Sale>?) {
        if (sales == null || sales.isEmpty()) {
            showEmptyView()
        }

        // Copies the expanded-detail flag from current items with the same id, so reloading
        // doesn't collapse sales the user had opened.
        sales?.forEach { sale ->
            salesAdapter.items.find { it.id == sale.id }?.let {
                sale.isShowDetail = it.isShowDetail
            }
        }

        salesAdapter.setItems(sales.orEmpty())
    }

    /**
     * Shows empty data
     */
    private fun showEmptyView() {
        salesRecyclerView.hide()
        emptyView.show()
    }

    /**
     * Loads sales
     */
    fun loadSales(useCache: Boolean = true) {
        val cached = if (useCache) OfferCache.branchData else null
        // With cached data, the list is shown at once and no progress is wanted, so the reporter
        // is set to null. Without cached data, the fragment is set as the reporter for the
        // request.
        val isShowProgress = cached?.also { applyResponse(it) } == null
        val command = GetBranchDataCommand()
        val resultHandler = ErrorReportingResultHandler<BranchDataResponse>().apply {
            setReporter(if (isShowProgress) this@SalesFragment else null)
            // Only a no-internet failure switches to the empty view; other errors leave the
            // current list in place.
            setOnError { throwable ->
                if (throwable is NoInternetException)
                    showEmptyView()
            }
            setOnSuccess { applyResponse(it) }
        }

        foodSoulController.execute(command, resultHandler, useCache)
    }

    /**
     * Stops refreshing and hides progress
     */
    override fun onCancel() {
        val layout = refreshLayout
        if (layout?.isRefreshing == true) {
            refreshLayout?.isRefreshing = false
        }

        progressView?.let {
            it.hide()
        }
    }

    /**
     * Shows progress unless the list is being refreshed
     */
    override fun onConfirm() {
        // A running swipe refresh already shows a spinner, so the progress view stays hidden then;
        // with no refresh layout the check is false and progress isn't shown either.
        if (refreshLayout?.isRefreshing == false) {
            progressView?.let {
                it.show()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebuilds the list layout 50 ms later; the guards in setupRecyclerView cover the view
        // being gone by then.
        salesRecyclerView.postDelayed({ setupRecyclerView() }, 50)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        layoutManager = null
    }

    override fun onStart() {
        super.onStart()
        // Loading only when the adapter is empty keeps the current list across restarts; the
        // default loadSales call uses the cache.
        if (salesAdapter.isEmpty()) {
            loadSales()
        }
    }
}
