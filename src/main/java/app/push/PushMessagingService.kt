package app.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import app.analytics2.PushEvents
import app.cart.TranslatedStrings
import app.notifications.OrderNotificationReceiver
import app.prefs.SettingsPreferences
import com.crashlytics.CrashlyticsManager
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.dto.push.PushType
import com.foodsoul.domain.App
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kz.FoodSoul.AtyrauHutorok.R

/**
 * The pushes of the FoodSoul backend: each is shown as a notification on the app's channel (tapping it
 * opens the section its type leads to), and the screens that are open hear of order status changes,
 * expiring bonuses and new special offers through OrderNotificationReceiver's broadcasts.
 * A new token is sent to the backend.
 */
class PushMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        // the sender sends the stored token (and stores it again once the backend has it)
        SettingsPreferences.setPushToken(token)
        (application as App).tokenSender.requestToken()
    }

    override fun onMessageReceived(message: RemoteMessage) {
        onPush(
            message.data,
            message.notification?.title,
            message.notification?.body
        )
    }

    // The push's data: "type" (a PushType name), "title", "message", and "feedback_id" for a review
    private fun onPush(data: Map<String, String>, notificationTitle: String?, notificationBody: String?) {
        // A missing or unknown type is shown as a plain NOTIFICATION.
        val type = PushType.values().firstOrNull { it.name.equals(data[KEY_TYPE], ignoreCase = true) }
            ?: PushType.NOTIFICATION
        // Fields in the data win over the notification payload.
        val title = data[KEY_TITLE] ?: notificationTitle
        val text = data[KEY_MESSAGE] ?: notificationBody
        PushEvents.onPushReceived(type)
        when (type) {
            PushType.ORDER_STATUS -> OrderNotificationReceiver.sendChangeStatusOrder(this)
            PushType.BONUSES -> OrderNotificationReceiver.sendBonusesExpiration(this, text)
            PushType.SPECIAL_OFFER -> OrderNotificationReceiver.sendNewSpecialOffer(this)
            else -> Unit
        }
        // Every push is shown, the broadcast types too.
        showNotification(title, text, data[KEY_FEEDBACK_ID], type)
    }

    private fun showNotification(title: String?, text: String?, feedbackId: String?, type: PushType) {
        // Called every time; creating a channel that already exists with this id does not add a
        // second one.
        createChannel(this)
        val notification = NotificationFactory(this)
            .buildNotification(title, text, feedbackId, CHANNEL_ID, menuItemOf(type), type)
        try {
            // The id is the current time cut to an Int, so each push gets its own notification;
            // two in the same millisecond share one.
            NotificationManagerCompat.from(this).notify(System.currentTimeMillis().toInt(), notification)
        } catch (e: SecurityException) {
            // notifications not allowed (Android 13+): the push goes unshown
            CrashlyticsManager.logThrowable(e)
        }
    }

    companion object {
        /**
         * Changing this id makes a new channel, and the user's settings on the old one do not
         * carry over.
         */
        const val CHANNEL_ID = "foodsoul_push"
        private const val KEY_TYPE = "type"
        private const val KEY_TITLE = "title"
        private const val KEY_MESSAGE = "message"
        private const val KEY_FEEDBACK_ID = "feedback_id"

        // The section a push of this type opens
        fun menuItemOf(type: PushType): MenuTypeItem = when (type) {
            PushType.ORDER_STATUS -> MenuTypeItem.ORDER_HISTORY
            PushType.FEEDBACK -> MenuTypeItem.REVIEWS
            PushType.CHAT -> MenuTypeItem.CHAT
            PushType.BONUSES -> MenuTypeItem.PROFILE
            PushType.SPECIAL_OFFER -> MenuTypeItem.SALE
            PushType.NOTIFICATION -> MenuTypeItem.NOTIFICATION
        }

        private fun createChannel(context: Context) {
            // Channels exist only from Android 8.0 (API 26); older versions ignore the channel id.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            val channel = NotificationChannel(
                CHANNEL_ID,
                TranslatedStrings.getString(R.string.push_channel_name),
                NotificationManager.IMPORTANCE_HIGH
            )
            context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
        }
    }
}
