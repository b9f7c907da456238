package com.foodsoul.presentation.feature.menu.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.dialog.accentColor
import app.dialog.dpToPxInt
import app.dialog.resolveThemeColor
import com.foodsoul.data.dto.foods.Label
import kz.FoodSoul.AtyrauHutorok.R

/**
 * A dish label (new, spicy ...) in the filter bar above the menu. A tap selects it, a second tap on the
 * selected one clears the filter (the listener gets null).
 */
class LabelItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    private var label: Label? = null
    private var labelListener: ((Label?) -> Unit)? = null

    init {
        val horizontal = context.dpToPxInt(12)
        val vertical = context.dpToPxInt(6)
        setPadding(horizontal, vertical, horizontal, vertical)
        setOnClickListener {
            val current = label ?: return@setOnClickListener
            labelListener?.invoke(if (isSelected) null else current)
        }
    }

    fun setLabelListener(listener: ((Label?) -> Unit)?) {
        labelListener = listener
    }

    fun bind(item: Label) {
        label = item
        text = item.name.orEmpty()
        refreshState()
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        refreshState()
    }

    private fun labelColor(): Int {
        val color = label?.color ?: return context.accentColor
        return try {
            Color.parseColor(if (color.startsWith("#")) color else "#$color")
        } catch (e: IllegalArgumentException) {
            context.accentColor
        }
    }

    // Selected: filled with the label colour; otherwise outlined
    private fun refreshState() {
        if (label == null) return
        val color = labelColor()
        background = GradientDrawable().apply {
            cornerRadius = context.dpToPxInt(16).toFloat()
            setStroke(context.dpToPxInt(1), color)
            setColor(if (isSelected) color else Color.TRANSPARENT)
        }
        setTextColor(if (isSelected) Color.WHITE else context.resolveThemeColor(R.attr.colorMainText))
    }
}
