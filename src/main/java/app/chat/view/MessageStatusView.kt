/*
 * Shows a chat message's time and, for messages sent by the client, a delivered or read tick, in a
 * row dimmed to 70% opacity. The layout is inflated in init and the four child views are bound by
 * id from it, so bindMessage must only run after construction. Each call to bindMessage sets tick
 * visibility and colours anew.
 */
package app.chat.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.core.view.isVisible
import app.cart.DateFormatter
import app.dialog.bindChildView
import com.foodsoul.data.dto.chat.ChatUser
import com.foodsoul.data.dto.chat.Message
import com.foodsoul.data.dto.chat.MessageStatus
import com.google.android.material.color.MaterialColors
import kz.FoodSoul.AtyrauHutorok.R

class MessageStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val statusTimeForm by bindChildView<LinearLayout>(R.id.message_time_status)
    private val statusDelivered by bindChildView<ImageView>(R.id.message_status_delivered)
    private val statusRead by bindChildView<ImageView>(R.id.message_status_read)
    private val timeMessage by bindChildView<TextView>(R.id.message_time)

    init {
        inflate(context, R.layout.custom_chat_message_date_and_status, this)
    }

    fun bindMessage(message: Message?) {
        // A null message counts as not from the client, so both ticks are hidden and the time
        // takes the button-text colour.
        var clientMessage = message?.from == ChatUser.CLIENT

        statusDelivered.isVisible = (clientMessage
                && message?.status == MessageStatus.DELIVERED)
        statusRead.isVisible = (clientMessage
                && message?.status == MessageStatus.READED)

        // Client messages tint the ticks and the time with the main text colour; others only
        // recolour the time, since their ticks are hidden. Color.BLACK is used if the theme lacks
        // the attribute.
        if (clientMessage) {
            val color = MaterialColors.getColor(
                context,
                R.attr.colorMainText,
                Color.BLACK
            )
            statusDelivered.setColorFilter(color)
            statusRead.setColorFilter(color)
            timeMessage.setTextColor(color)
        } else {
            val color = MaterialColors.getColor(
                context,
                R.attr.colorButtonText,
                Color.BLACK
            )
            timeMessage.setTextColor(color)
        }

        statusTimeForm.alpha = 0.7f

        // With no date the time text is left as it was from any earlier bind.
        message?.date?.let { timeMessage.text = DateFormatter.formatTime(it) }
    }
}
