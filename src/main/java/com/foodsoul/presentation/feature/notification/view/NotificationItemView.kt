package com.foodsoul.presentation.feature.notification.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.AttrRes
import app.cart.DateFormatter
import app.dialog.bindChildView
import app.dialog.setVisibilityState
import com.foodsoul.data.dto.Notification
import com.foodsoul.presentation.base.view.base.BaseTextView
import kz.FoodSoul.AtyrauHutorok.R

// One notification: its title, text and when it came
class NotificationItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val titleText: BaseTextView by bindChildView(R.id.notification_item_title)
    private val messageText: BaseTextView by bindChildView(R.id.notification_item_text)
    private val dateText: BaseTextView by bindChildView(R.id.notification_item_date)

    init {
        orientation = VERTICAL
        inflate(context, R.layout.view_notification_item, this)
    }

    fun bindNotification(notification: Notification) {
        titleText.text = notification.title.orEmpty()
        titleText.setVisibilityState(!notification.title.isNullOrEmpty())
        messageText.text = notification.text.orEmpty()
        dateText.text = notification.date?.let { DateFormatter.formatDateTime(it) }.orEmpty()
    }
}
