package com.foodsoul.presentation.feature.modifiers.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import app.cart.TranslatedStrings
import app.dialog.dpToPxInt
import com.foodsoul.data.dto.foods.Macros
import kz.FoodSoul.AtyrauHutorok.R

/** The energy value of a dish or a modifier: calories, proteins, fats and carbohydrates. */
class HeaderMacrosView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
        val padding = context.dpToPxInt(16)
        setPadding(padding, padding / 2, padding, padding / 2)
    }

    /** Lists the given values; [showGramWeight] adds the units (kcal, g) to the numbers. */
    fun setMacros(macros: Macros, showGramWeight: Boolean = false) {
        removeAllViews()
        addValue(R.string.macros_calories, macros.calories, showGramWeight)
        addValue(R.string.macros_proteins, macros.proteins, showGramWeight)
        addValue(R.string.macros_fats, macros.fats, showGramWeight)
        addValue(R.string.macros_carbohydrates, macros.carbohydrates, showGramWeight)
    }

    private fun addValue(titleRes: Int, value: String?, withUnits: Boolean) {
        if (value.isNullOrBlank()) return
        val template = TranslatedStrings.getString(titleRes)
        val text = if (withUnits) template.format(value) else template.substringBefore("%1\$s") + value
        val line = TextView(context).apply {
            this.text = text
            setPadding(0, context.dpToPxInt(2), 0, context.dpToPxInt(2))
        }
        addView(line, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    companion object {
        fun create(context: Context): HeaderMacrosView = HeaderMacrosView(context)
    }
}
