/*
 * A list adapter for notifications. Each row inflates list_item_notification without attaching it
 * to the parent, and its holder passes the item at that position to the row view. Because the
 * holder casts the root view to NotificationItemView, the layout's root must be that view, or
 * creating a holder throws ClassCastException.
 */
package app.notifications2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseListAdapter
import com.foodsoul.data.dto.Notification
import com.foodsoul.presentation.feature.notification.view.NotificationItemView
import kz.FoodSoul.AtyrauHutorok.R

class NotificationAdapter : BaseListAdapter<Notification, NotificationAdapter.NotificationViewHolder>() {

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder =
        NotificationViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_notification, parent, false)
        )

    override fun onBindItemViewHolder(holder: NotificationViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val notificationView = itemView as NotificationItemView

        fun bind(item: Notification) {
            notificationView.bindNotification(item)
        }
    }
}
