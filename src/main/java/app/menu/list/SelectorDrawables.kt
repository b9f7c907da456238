/*
 * Builds a row background that shows a ripple on touch and a fixed highlight color while the view
 * is activated, and is transparent otherwise. createBackground resolves the colors and passes them
 * to createRippleDrawable. That method wraps the state drawable built by createStateDrawable.
 */
package app.menu.list

import android.annotation.TargetApi
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import androidx.annotation.ColorInt
import app.dialog.getColorCompat
import kz.FoodSoul.AtyrauHutorok.R

object SelectorDrawables {

    private fun createStateDrawable(@ColorInt activeColor: Int, @ColorInt defaultColor: Int): Drawable {
        val stateListDrawable = StateListDrawable()
        stateListDrawable.addState(
            intArrayOf(android.R.attr.state_activated),
            ColorDrawable(activeColor)
        )

        // The empty state set matches every state, and StateListDrawable uses the first matching
        // entry. This entry must therefore come after the activated one, or the highlight would
        // never show.
        stateListDrawable.addState(intArrayOf(), ColorDrawable(defaultColor))
        return stateListDrawable
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun createRippleDrawable(@ColorInt activeColor: Int, @ColorInt defaultColor: Int): Drawable {
        // A single empty state set makes the ripple use activeColor in every state.
        val colors = ColorStateList(
            arrayOf(intArrayOf()),
            intArrayOf(activeColor)
        )
        return RippleDrawable(colors, createStateDrawable(activeColor, defaultColor), null)
    }

    fun createBackground(context: Context): Drawable {
        val activeColor = context.getColorCompat(R.color.shadow_color_left_menu, false)
        val defaultColor = Color.TRANSPARENT
        return createRippleDrawable(activeColor, defaultColor)
    }
}
