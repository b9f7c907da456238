package app.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.annotation.ColorInt
import app.dialog.dpToPxInt
import app.dialog.resolveThemeColor
import kz.FoodSoul.AtyrauHutorok.R

// Rounded backgrounds in the theme's colours
object BackgroundDrawables {

    private const val DEFAULT_RADIUS_DP = 8
    private const val DIALOG_RADIUS_DP = 16

    // A card in the theme's background colour; radius in pixels (8dp when not given)
    fun createBackground(context: Context, radius: Float = context.dpToPxInt(DEFAULT_RADIUS_DP).toFloat()): Drawable =
        GradientDrawable().apply {
            cornerRadius = radius
            // Resolved on each call, so the colour follows the given context's current theme.
            setColor(context.resolveThemeColor(R.attr.colorBackground))
        }

    /**
     * radius is in pixels; callers convert from dp first, as DialogBackground does.
     */
    fun createDrawable(@ColorInt color: Int, radius: Int): Drawable = GradientDrawable().apply {
        cornerRadius = radius.toFloat()
        setColor(color)
    }

    fun getDialogBackground(context: Context): Drawable =
        DialogBackground.createBackground(context, context.resolveThemeColor(R.attr.colorBackground))

    // The shape of the app's dialogs, in any colour
    object DialogBackground {
        // 16dp corners, rounder than the 8dp default of createBackground.
        fun createBackground(context: Context, @ColorInt color: Int): Drawable =
            createDrawable(color, context.dpToPxInt(DIALOG_RADIUS_DP))
    }
}
