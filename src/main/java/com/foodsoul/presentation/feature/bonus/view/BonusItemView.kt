package com.foodsoul.presentation.feature.bonus.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import app.cart.BonusIconProvider
import app.dialog.dpToPxInt
import app.dialog.resolveThemeColor
import app.dialog.setVisibilityState
import app.prefs.SettingsPreferences
import com.foodsoul.data.dto.bonuses.BonusReport
import com.foodsoul.presentation.base.view.base.BaseImageView
import com.foodsoul.presentation.base.view.base.BaseTextView
import java.util.Locale
import kz.FoodSoul.AtyrauHutorok.R

/** One bonus operation (root of list_item_bonus): its kind's icon, comment and date, and the amount with its sign. */
class BonusItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val iconView = BaseImageView(context)
    private val commentView = BaseTextView(context)
    private val dateView = BaseTextView(context).apply {
        textSize = 12f
        setTextColor(context.resolveThemeColor(R.attr.colorMainTextLight))
    }
    private val amountView = BaseTextView(context).apply { textSize = 16f }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val padding = context.dpToPxInt(16)
        setPadding(padding, padding / 2, padding, padding / 2)
        val iconSize = context.dpToPxInt(32)
        addView(iconView, LayoutParams(iconSize, iconSize).apply { marginEnd = padding })
        val texts = LinearLayout(context).apply {
            orientation = VERTICAL
            addView(commentView)
            addView(dateView)
        }
        addView(texts, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(amountView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun bind(report: BonusReport) {
        iconView.setImageResource(BonusIconProvider.getIconRes(report.type, SettingsPreferences.activityField))
        commentView.text = report.comment ?: report.orderNumber.orEmpty()
        dateView.text = report.date.orEmpty()
        dateView.setVisibilityState(!report.date.isNullOrEmpty())
        val amount = report.amount
        val value = if (amount % 1.0 == 0.0) amount.toLong().toString() else String.format(Locale.US, "%.2f", amount)
        amountView.text = if (amount > 0) "+$value" else value
    }
}
