/*
 * Sends and receives three app broadcasts: order status change, bonus expiration with a text
 * message, and new special offer. The companion methods build intents that carry only an action,
 * plus a KEY_MESSAGE extra for bonuses. onReceive matches the same action strings and passes each
 * one to an overridable handler. Subclasses override the handlers and register with the filter
 * that createFilter builds.
 */
package app.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

open class OrderNotificationReceiver : BroadcastReceiver() {

  companion object {
    fun sendChangeStatusOrder(context: Context) {
      val intent = Intent()
      intent.action = "com.foodsoul.CHANGE_STATUS_ORDER"
      context.sendBroadcast(intent)
    }

    fun sendBonusesExpiration(context: Context, message: String?) {
      // A null message sends nothing.
      if (message == null) return
      val intent = Intent()
      intent.action = "com.foodsoul.BONUSES_EXPIRATION"
      intent.putExtra("KEY_MESSAGE", message)
      context.sendBroadcast(intent)
    }

    fun sendNewSpecialOffer(context: Context) {
      val intent = Intent()
      intent.action = "com.foodsoul.NEW_SPECIAL_OFFER"
      context.sendBroadcast(intent)
    }
  }

  /**
   * These strings must match the companion's action strings and the onReceive branches.
   */
  private val actions: List<String> = listOf(
    "com.foodsoul.CHANGE_STATUS_ORDER",
    "com.foodsoul.BONUSES_EXPIRATION",
    "com.foodsoul.NEW_SPECIAL_OFFER"
  )

  // Handlers are meant to be overridden by subclasses; the base versions throw.
  open fun handleChangeStatusOrder() {
    throw NullPointerException()
  }

  open fun handleBonusesExpiration(message: String) {
    throw NullPointerException()
  }

  open fun handleNewSpecialOffer() {
    throw NullPointerException()
  }

  fun createFilter(): IntentFilter {
    return IntentFilter().apply {
      actions.forEach { addAction(it) }
    }
  }

  override fun onReceive(context: Context?, intent: Intent?) {
    if (intent == null || intent.action == null) return
    // Actions outside the three known strings are ignored.
    when (intent.action) {
      "com.foodsoul.CHANGE_STATUS_ORDER" -> {
        handleChangeStatusOrder()
      }
      "com.foodsoul.BONUSES_EXPIRATION" -> {
        // A bonus broadcast that lacks the extra is dropped without calling the handler.
        val message = intent.getStringExtra("KEY_MESSAGE") ?: return
        handleBonusesExpiration(message)
      }
      "com.foodsoul.NEW_SPECIAL_OFFER" -> {
        handleNewSpecialOffer()
      }
    }
  }

}
