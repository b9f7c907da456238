/*
 * Shows a list of Message objects as chat rows through ListAdapter, which compares each newly
 * submitted list with the old one by MessageDiff's rules and rebinds only the rows that differ.
 * onCreateViewHolder inflates list_item_chat_message, and MessageViewHolder looks up its five
 * views once. onBindViewHolder hands the message at the position to bind, which sets the row's
 * side, bubble, text colour, text, image and status from that message alone, so nothing carries
 * over from the message a recycled row showed before.
 */
package app.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.chat.view.MessageStatusView
import app.dialog.accentColor
import app.dialog.dpToPx
import app.dialog.setVisibilityState
import com.foodsoul.data.dto.chat.ChatUser
import com.foodsoul.data.dto.chat.Message
import com.foodsoul.presentation.base.view.WebImageView
import com.google.android.material.color.MaterialColors
import kz.FoodSoul.AtyrauHutorok.R

// The support chat: the client's messages on the right, the operator's on the left in the accent colour
class ChatAdapter : ListAdapter<Message, ChatAdapter.MessageViewHolder>(MessageDiff) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_chat_message, parent, false)
        return MessageViewHolder(view)
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * requireViewById throws when the id is missing from the inflated layout, so a layout
         * without any of these five views fails when the holder is made, not later at bind.
         */
        private val row: LinearLayout = ViewCompat.requireViewById(itemView, R.id.chat_message_row)
        private val bubble: LinearLayout = ViewCompat.requireViewById(itemView, R.id.chat_message_bubble)
        private val image: WebImageView = ViewCompat.requireViewById(itemView, R.id.chat_message_image)
        private val text: TextView = ViewCompat.requireViewById(itemView, R.id.chat_message_text)
        private val status: MessageStatusView = ViewCompat.requireViewById(itemView, R.id.chat_message_status)

        fun bind(message: Message) {
            val context = itemView.context
            // Only ChatUser.CLIENT counts as the client; any other sender, a null one included, is
            // drawn at the start in the accent colour.
            val fromClient = message.from == ChatUser.CLIENT
            row.gravity = if (fromClient) Gravity.END else Gravity.START
            // A new drawable on each bind, so a recycled row does not keep the previous message's
            // bubble colour.
            bubble.background = GradientDrawable().apply {
                cornerRadius = context.dpToPx(12f).toFloat()
                setColor(if (fromClient) Color.rgb(0xEE, 0xEE, 0xEE) else context.accentColor)
            }
            // Text colour follows the bubble: main text on the light grey client bubble, button
            // text on the accent bubble, and Color.BLACK when the theme does not resolve the
            // attribute.
            text.setTextColor(MaterialColors.getColor(context, if (fromClient) R.attr.colorMainText else R.attr.colorButtonText, Color.BLACK))
            text.text = message.text.orEmpty()
            // Text and image visibility are set both ways on every bind, because a recycled row
            // may still show the last message's text or picture.
            text.setVisibilityState(!message.text.isNullOrEmpty())
            image.setVisibilityState(!message.image.isNullOrEmpty())
            if (!message.image.isNullOrEmpty()) {
                image.loadImage(message.image)
            }
            status.bindMessage(message)
        }
    }

    /**
     * Rows match by id; their contents count as equal when status, text and image are equal, so a
     * change only in any other field of a message does not rebind its row.
     */
    private object MessageDiff : DiffUtil.ItemCallback<Message>() {
        override fun areItemsTheSame(oldItem: Message, newItem: Message): Boolean = oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: Message, newItem: Message): Boolean =
            oldItem.status == newItem.status && oldItem.text == newItem.text && oldItem.image == newItem.image
    }
}
