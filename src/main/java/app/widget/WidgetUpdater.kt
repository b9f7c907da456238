/*
 * Builds broadcasts that make TimeOrderAppWidget refresh: one sent at once to all its placed
 * instances, and one wrapped in a PendingIntent for a single widget id.
 */
package app.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build

import com.foodsoul.presentation.feature.widget.TimeOrderAppWidget

object WidgetUpdater {
    fun requestWidgetUpdate(context: Context) {
        val intent = Intent(context, TimeOrderAppWidget::class.java)
        intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
        // The ids of every placed instance of this widget; with none placed the array is empty.
        val ids = AppWidgetManager.getInstance(context)
            .getAppWidgetIds(ComponentName(context, TimeOrderAppWidget::class.java))
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
        context.sendBroadcast(intent)
    }

    fun createPendingIntent(context: Context, appWidgetId: Int): PendingIntent {
        val intent = Intent(context, TimeOrderAppWidget::class.java)
        intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        intent.putExtra("UPDATE_APPWIDGET", true)
        // Android 12 and newer require a mutability flag on a PendingIntent, so immutable is
        // chosen there.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The widget id doubles as the request code, so each widget gets its own PendingIntent
            // instead of sharing one.
            PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_IMMUTABLE)
        } else {
            PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }
}
