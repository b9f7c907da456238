package app.dialog

import android.content.Context
import android.graphics.Color
import androidx.annotation.AttrRes

/**
 * resolves color value that is stored in database, which may not actually be a color
 * @param colorString  value in database to convert to a color
 * @param context context with which to resolve theme colors
 * @param colorRes fall back color attribute to use in theme if parsing the color string fails
 * @return parsed value
 */
fun resolveColor(colorString: String?, context: Context, @AttrRes colorRes: Int): Int {
	// Null or empty stored values skip parsing and use the theme attribute color.
	if (colorString.isNullOrEmpty()) return context.resolveThemeColor(colorRes)
	return try {
		// Prepend hashtag as the stored value has none
		Color.parseColor("#$colorString")
	} catch (ex: Exception) {
		// Any parse failure, such as text that is not a color, also falls back to the theme
		// attribute.
		context.resolveThemeColor(colorRes)
	}
}
