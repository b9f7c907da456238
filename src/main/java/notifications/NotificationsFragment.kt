/*
 * Shows the user's notifications in a swipe-to-refresh list, with an empty-state button that
 * switches to the menu when there is nothing to show. onViewCreated binds the views and wires the
 * adapter, item clicks and the refresh gesture. onStart either loads from foodSoulController or
 * refills an emptied adapter from the kept list. Each request runs a GetNotificationsCommand
 * through an ErrorReportingResultHandler whose reporter is this fragment, and the fragment
 * forwards its onConfirm and onCancel to the progress view.
 */
package notifications

import app.dialog.accentColor
import app.dialog.showAttentionText
import app.dialog.setVisibilityState
import app.cart.TranslatedStrings
import app.notifications2.NotificationAdapter
import app.analytics2.NotificationEvents
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.base.ToolbarFragment
import app.callbacks.ErrorReportingResultHandler
import com.foodsoul.data.dto.Notification
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.ws.response.NotificationResponse
import com.foodsoul.domain.exception.NoInternetException
import com.foodsoul.presentation.base.view.ShadowNotifyButton
import com.foodsoul.presentation.base.view.layoutManager.FSStaggeredGridLayoutManager
import app.di.AppComponent
import app.dialog2.addOkButton
import app.dialog.hide
import app.dialog.isEmpty
import app.dialog.isNotEmpty
import app.dialog.isNullOrEmpty
import app.dialog.show
import kz.FoodSoul.AtyrauHutorok.R
import api.command.GetNotificationsCommand
import app.ui2.ConfirmCallbacks

class NotificationsFragment : ToolbarFragment(), ConfirmCallbacks {

    /* Controls */
    private lateinit var refreshLayout: SwipeRefreshLayout
    /**
     * Filled in bindViews by casting the layout's progress view to ConfirmCallbacks, so that view
     * must implement the interface or the cast throws ClassCastException.
     */
    private lateinit var progressView: ConfirmCallbacks
    private lateinit var emptyNotify: ShadowNotifyButton
    private lateinit var recyclerView: RecyclerView

    /* Other */
    private var layoutManager: FSStaggeredGridLayoutManager? = null
    /**
     * Holds the last non-empty list from a successful load. The field lives on the fragment rather
     * than the view, so onStart can refill the adapter after the view is rebuilt without a new
     * request.
     */
    private var notifications: List<Notification>? = null
    private val notificationAdapter: NotificationAdapter by lazy { NotificationAdapter() }
    /**
     * Rewritten by each loadNotifications call. Pull-to-refresh passes false, so onConfirm then
     * leaves the progress view alone and only the refresh spinner shows.
     */
    private var showProgress = true

    companion object {
        fun create(): NotificationsFragment {
            return NotificationsFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_notifications, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // bindViews must run before any use of refreshLayout or emptyNotify, because reading an
        // unassigned lateinit property throws.
        bindViews(view)
        emptyNotify.setMessage(TranslatedStrings.getString(R.string.notification_empty), null)
        emptyNotify.setButtonVisibility(false)
        emptyNotify.setVisibilityState(false)
        setupToolbar(view.findViewById(R.id.notifications_toolbar))
        refreshLayout.setColorSchemeColors(context.accentColor)
        layoutManager = FSStaggeredGridLayoutManager(context, 1)
        recyclerView = view.findViewById(R.id.list_notification)!!
        recyclerView.layoutManager = layoutManager
        refreshLayout.setOnRefreshListener { onRefresh() }
        // Null items from the adapter are ignored, so only real notifications trigger a request.
        notificationAdapter.setOnItemClick { notification -> if (notification != null) openNotification(notification) }
        recyclerView.adapter = notificationAdapter
        emptyNotify.setOnClickListener { openMenu(it) }
    }

    override fun injectComponent(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    private fun bindViews(view: View) {
        refreshLayout = view.findViewById(R.id.swipe_refresh_notification)!!
        emptyNotify = view.findViewById(R.id.empty_image_notification)!!
        progressView = view.findViewById<View>(R.id.progress_view_notification) as ConfirmCallbacks
    }

    private fun openMenu(view: View) {
        activityListener?.setCurrentItem(MenuTypeItem.MENU)
    }

    /**
     * Defaults mean a plain load shows progress, may be answered from cache and leaves terminated
     * false. onRefresh passes false, false, true instead.
     */
    private fun loadNotifications(showProgress: Boolean = true, useCache: Boolean = true, clearCache: Boolean = false) {
        this.showProgress = showProgress
        val pageSize = notificationAdapter.pageSize()
        // The adapter stays marked not loaded until onSuccess, so an error leaves it unloaded.
        notificationAdapter.setLoaded(false)
        val command = GetNotificationsCommand(null, pageSize)
        val resultHandler = ErrorReportingResultHandler<NotificationResponse>()
        resultHandler.terminated = clearCache
        resultHandler.setReporter(this)
        resultHandler.setOnCancel {
            recyclerView.show()
            emptyNotify.hide()
        }
        resultHandler.setOnSuccess {
            notificationAdapter.setLoaded(true)
            // An empty response hides refreshLayout and the list and shows the empty state. It
            // also leaves notifications unchanged. For example, 0 items gives refreshLayout
            // hidden, recyclerView hidden and emptyNotify shown.
            it.notifications.apply {
                refreshLayout.setVisibilityState(isNotEmpty())
                if (isNotEmpty()) {
                    notifications = this
                    notificationAdapter.setItems(this)
                } else {
                    onNoNotifications()
                }
            }
        }
        // Only NoInternetException changes the screen here, by hiding the list area and showing
        // the empty state; other errors get no handling from this block.
        resultHandler.setOnError {
            when (it) {
                is NoInternetException -> {
                    refreshLayout.hide()
                    onNoNotifications()
                }
            }
        }
        foodSoulController.execute(command, resultHandler, useCache)
    }

    private fun onRefresh() {
        // The analytics event fires before the reload, which bypasses the cache and sets
        // terminated from clearCache = true.
        NotificationEvents.onNotificationListUpdate()
        loadNotifications(false, false, true)
    }

    private fun onNoNotifications() {
        recyclerView.hide()
        emptyNotify.show()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The span count is recomputed after a configuration change such as rotation.
        layoutManager?.updateSpanCount()
    }

    /**
     * There are three cases: with no kept list it loads; with a kept list but an empty adapter it
     * refills and hides the empty state; with both filled it does nothing.
     */
    override fun onStart() {
        super.onStart()
        if (notifications.isNullOrEmpty()) {
            loadNotifications()
        } else if (notificationAdapter.isEmpty()) {
            notificationAdapter.setItems(notifications.orEmpty())
            emptyNotify.hide()
        }
    }

    /**
     * Sends the tapped notification's id with the current page size and merges the reply through
     * updateItems instead of replacing the list. With no connection it shows an alert with an OK
     * button.
     */
    private fun openNotification(notification: Notification) {
        val pageSize = notificationAdapter.pageSize()
        val command = GetNotificationsCommand(notification.id, pageSize)
        val resultHandler = ErrorReportingResultHandler<NotificationResponse>()
        resultHandler.setOnSuccess {
            notificationAdapter.updateItems(it.notifications)
        }
        resultHandler.setOnError {
            when (it) {
                is NoInternetException -> {
                    context.showAttentionText(getString(R.string.error_loading)) {
                        addOkButton { }
                    }
                }
            }
        }
        foodSoulController.execute(command, resultHandler)
    }

    override fun onConfirm() {
        if (showProgress) {
            progressView.onConfirm()
        }
    }

    /**
     * Stops a running refresh spinner and always forwards onCancel to the progress view, whatever
     * showProgress is.
     */
    override fun onCancel() {
        if (refreshLayout.isRefreshing) {
            refreshLayout.isRefreshing = false
        }
        progressView.onCancel()
    }
}
