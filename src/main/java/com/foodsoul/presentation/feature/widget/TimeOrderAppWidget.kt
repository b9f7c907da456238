/*
 * Renders each widget instance with RemoteViews twice per update. The first render happens at once
 * with no order, showing the no-order text. The second comes when the order history request,
 * limited to ten orders, succeeds, and shows the active order. The active order is the first one
 * whose timer is running and still has time left; its remaining milliseconds are formatted as a
 * duration. A tap carries WidgetUpdater's pending intent for that widget id, and onReceive turns
 * it back into an update of that single widget.
 */
package com.foodsoul.presentation.feature.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import api.command.OrderHistoryCommand
import app.callbacks.ResultHandler
import app.cart.OrderStatusHelper
import app.order.countdown.OrderCountdownTimer
import app.orders.DurationFormatter
import app.widget.WidgetUpdater
import com.foodsoul.data.dto.history.Order
import com.foodsoul.data.ws.response.OrderHistoryResponse
import com.foodsoul.domain.App
import controller.FoodSoulController
import kz.FoodSoul.AtyrauHutorok.R
import javax.inject.Inject

// Home-screen widget: the time left until the user's active order is ready, refreshed through
// WidgetUpdater and on a tap; "no order" when there is none.
class TimeOrderAppWidget : AppWidgetProvider() {

    /**
     * The system creates the provider itself, so this field is filled by the inject call in
     * onUpdate before the controller is used.
     */
    @Inject
    lateinit var foodSoulController: FoodSoulController

    override fun onReceive(context: Context, intent: Intent) {
        // a tap sends one widget id, which AppWidgetProvider itself ignores
        if (intent.getBooleanExtra("UPDATE_APPWIDGET", false)) {
            val id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            onUpdate(context, AppWidgetManager.getInstance(context), intArrayOf(id))
            return
        }
        super.onReceive(context, intent)
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // Drawing the empty state first fills the widget at once; only onSuccess is set, so after
        // a failed request that state stays.
        show(context, appWidgetManager, appWidgetIds, null)
        App.instance.appComponent.inject(this)
        foodSoulController.execute(OrderHistoryCommand(null, ORDERS_LIMIT), ResultHandler<OrderHistoryResponse>().apply {
            onSuccess = { response -> show(context, appWidgetManager, appWidgetIds, activeOrder(response.orders)) }
        })
    }

    private fun show(context: Context, manager: AppWidgetManager, ids: IntArray, order: Order?) {
        for (id in ids) {
            val views = RemoteViews(context.packageName, R.layout.widget_time_order)
            // An order whose time has run out yields 0, so it shows the no-order text just like a
            // null order.
            val left = order?.let { OrderCountdownTimer.millisLeft(it) } ?: 0L
            views.setTextViewText(R.id.widget_time,
                if (left > 0) DurationFormatter.formatMillis(left) else context.getString(R.string.widget_no_order))
            views.setOnClickPendingIntent(R.id.widget_root, WidgetUpdater.createPendingIntent(context, id))
            manager.updateAppWidget(id, views)
        }
    }

    companion object {
        private const val ORDERS_LIMIT = 10

        /**
         * A null list gives null. For example, a running order with 0 ms left is skipped in favour
         * of the next one.
         */
        fun activeOrder(orders: List<Order>?): Order? =
            orders?.firstOrNull { OrderStatusHelper.isTimerRunning(it) && OrderCountdownTimer.millisLeft(it) > 0 }
    }
}
