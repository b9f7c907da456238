/*
 * Builds the system notification shown for an incoming push. buildNotification sets the texts,
 * icons and colour, then attaches a PendingIntent. That PendingIntent wraps an Intent built in two
 * steps: createBaseIntent sets the action, task flags and push type, and createItemIntent adds the
 * menu item and optional feedback id. Tapping the notification opens MainActivity with these
 * extras and dismisses the notification.
 */
package app.push

import app.dialog.accentColor
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import app.prefs.SettingsPreferences
import app.dialog.ActivityFieldNames
import app.cart.TranslatedStrings
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.dto.push.PushType
import com.foodsoul.presentation.feature.main.activity.MainActivity
import kz.FoodSoul.AtyrauHutorok.R

/**
 * Builder to create AndroidX compat Notification objects for the app.
 */
class NotificationFactory(private val context: Context) {

    fun buildNotification(
        pushTitle: String?,
        message: String?,
        feedbackId: String?,
        channelId: String,
        typeItem: MenuTypeItem,
        pushType: PushType
    ): Notification {
        val largeIcon = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher_foreground)

        val builder = NotificationCompat.Builder(context, channelId)
        builder.setSmallIcon(getSmallIcon())
        builder.setLargeIcon(largeIcon)
        // A null title falls back to the translated app name, and a null message to empty
        // collapsed and expanded text.
        builder.setContentTitle(pushTitle ?: TranslatedStrings.getString(R.string.app_name))
        builder.setContentText(message ?: "")
        builder.setStyle(NotificationCompat.BigTextStyle().bigText(message ?: ""))
        builder.setContentIntent(createPendingIntent(typeItem, pushType, feedbackId))
        builder.setColor(context.accentColor)
        builder.setDefaults(Notification.DEFAULT_ALL)
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        builder.setAutoCancel(true)

        return builder.build()
    }

    private fun getSmallIcon(): Int {
        // The small icon depends on the activity field saved in settings, so it can differ between
        // installs.
        return ActivityFieldNames.getIconRes(SettingsPreferences.activityField)
    }

    private fun createPendingIntent(typeItem: MenuTypeItem, type: PushType, feedbackId: String?): PendingIntent {
        val intent = createItemIntent(context, typeItem, type, feedbackId)
        // From Android 12 (API 31) a PendingIntent must declare its mutability, or creating it
        // throws.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The request code is the hash of the type and feedback id joined as text, and a null
            // id becomes the text "null". Pushes with the same pair share one PendingIntent, and
            // FLAG_UPDATE_CURRENT replaces its extras. Pushes with different pairs get separate
            // PendingIntents unless their hashes collide.
            PendingIntent.getActivity(context, "$type$feedbackId".hashCode(), intent, PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        } else {
            PendingIntent.getActivity(context, "$type$feedbackId".hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }

    private fun createItemIntent(context: Context, typeItem: MenuTypeItem, type: PushType, feedbackId: String?): Intent {
        val intent = createBaseIntent(context, "PUSH_ACTION_OPEN", type)
        intent.putExtra("EXTRA_TYPE_ITEM", typeItem)
        // The feedback extra is omitted entirely rather than stored as null.
        if (feedbackId != null) {
            intent.putExtra("EXTRA_FEEDBACK_ID", feedbackId)
        }
        return intent
    }

    private fun createBaseIntent(context: Context, action: String, type: PushType): Intent {
        val intent = Intent(context, MainActivity::class.java)
        intent.action = action
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Together with NEW_TASK, this clears any existing task so MainActivity starts as the root
        // of a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.putExtra("PUSH_TYPE", type)
        return intent
    }
}
