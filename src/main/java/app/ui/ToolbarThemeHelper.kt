package app.ui

import app.dialog.accentColor
import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import app.dialog.getColorCompat
import app.dialog.resolveThemeColor
import app.prefs.SettingsPreferences
import kz.FoodSoul.AtyrauHutorok.R

/**
 * ToolbarThemeHelper — cores da Toolbar e tinta de ícones.
 *
 * Resolve a paleta de cores da Toolbar e a tinta de ícones
 * com base no tema ativo.
 */
object ToolbarThemeHelper {

    private var cachedColor: Int = 0

    /**
     * Determina o tipo de Toolbar (light, blue, dark, bright) do tema ativo.
     * Compara colorToolbar resolvido contra as cores conhecidas do app.
     */
    fun getToolbarTheme(context: Context): ToolbarTheme {
        val toolbarColor = context.resolveThemeColor(R.attr.colorToolbar)
        val white = ContextCompat.getColor(context, R.color.white)
        val darkBlue = ContextCompat.getColor(context, R.color.dark_blue)
        val darkPrimary = ContextCompat.getColor(context, R.color.dark_primary)
        return if (toolbarColor == white) ToolbarTheme.LIGHT
        else if (toolbarColor == darkBlue) ToolbarTheme.BLUE
        else if (toolbarColor == darkPrimary) ToolbarTheme.DARK
        else ToolbarTheme.BRIGHT
    }

    /**
     * Retorna a cor principal salva nas configurações (em cache).
     * Cai no main_color como fallback.
     */
    fun getToolbarColor(context: Context): Int {
        if (cachedColor != 0) return cachedColor
        cachedColor = try {
            android.graphics.Color.parseColor("#${SettingsPreferences.primaryColor}")
        } catch (e: Exception) {
            context.getColorCompat(R.color.main_color, false)
        }
        return cachedColor
    }

    /**
     * Tinta um ícone usando o accent do tema.
     */
    fun tintDrawable(context: Context, @DrawableRes drawableRes: Int): Drawable? {
        val drawable = ContextCompat.getDrawable(context, drawableRes)
        val accentColor = context.accentColor
        DrawableTintHelper.applyTint(drawable, accentColor, DrawableTintHelper.TintMode.SRC_IN)
        return drawable
    }

    /**
     * Retorna uma cor de fundo calculada a partir do tema ativo.
     */
    fun getToolbarBackgroundColor(context: Context): Int {
        return when (getToolbarTheme(context)) {
            ToolbarTheme.LIGHT -> android.graphics.Color.argb(0xFF, 0xF6, 0xF6, 0xF6)
            ToolbarTheme.BLUE -> android.graphics.Color.argb(0xFF, 0x2C, 0x2E, 0x40)
            ToolbarTheme.DARK -> android.graphics.Color.argb(0xFF, 0x28, 0x28, 0x28)
            ToolbarTheme.BRIGHT -> android.graphics.Color.argb(0x66, 0xF6, 0xF6, 0xF6)
        }
    }

    /** Limpa o cache de cor. */
    fun resetCachedColor() {
        cachedColor = 0
    }

    enum class ToolbarTheme {
        LIGHT, BLUE, DARK, BRIGHT
    }
}
