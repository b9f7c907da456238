package com.foodsoul.presentation.feature.menu.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import app.dialog.accentColor
import app.dialog.dpToPxInt
import app.dialog.resolveThemeColor
import com.foodsoul.data.dto.foods.LightCategoryFood
import kz.FoodSoul.AtyrauHutorok.R

/** A category in the horizontal category bar; a tap selects it (the menu scrolls to the category). */
class CategoryLabelItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    private var category: LightCategoryFood? = null
    private var labelListener: ((LightCategoryFood?) -> Unit)? = null

    init {
        val horizontal = context.dpToPxInt(14)
        val vertical = context.dpToPxInt(8)
        setPadding(horizontal, vertical, horizontal, vertical)
        setOnClickListener { category?.let { labelListener?.invoke(it) } }
    }

    fun setLabelListener(listener: ((LightCategoryFood?) -> Unit)?) {
        labelListener = listener
    }

    /** The first label gets a start margin so that the bar lines up with the list below. */
    fun bind(item: LightCategoryFood, isFirst: Boolean) {
        category = item
        text = item.name
        (layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
            params.marginStart = if (isFirst) context.dpToPxInt(16) else context.dpToPxInt(4)
            layoutParams = params
        }
        refreshState()
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        refreshState()
    }

    private fun refreshState() {
        if (category == null) return
        val accent = context.accentColor
        background = GradientDrawable().apply {
            cornerRadius = context.dpToPxInt(18).toFloat()
            setColor(if (isSelected) accent else Color.TRANSPARENT)
        }
        setTextColor(if (isSelected) Color.WHITE else context.resolveThemeColor(R.attr.colorMainText))
        setTypeface(null, if (isSelected) Typeface.BOLD else Typeface.NORMAL)
    }
}
