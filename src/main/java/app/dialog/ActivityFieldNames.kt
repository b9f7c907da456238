package app.dialog

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.cart.TranslatedStrings
import com.foodsoul.data.dto.ActivityField
import kz.FoodSoul.AtyrauHutorok.R

// What the catalogue of a business field (food and drink, ...) is called and drawn with
object ActivityFieldNames {

    /**
     * The when has no else, so a new ActivityField will not compile until it has a title, an icon
     * and a count format here.
     */
    @StringRes
    fun getTitleRes(field: ActivityField): Int = when (field) {
        ActivityField.FOOD_AND_DRINK -> R.string.title_catalog
    }

    fun getTitle(field: ActivityField): String = TranslatedStrings.getString(getTitleRes(field))

    // The field's icon (menu item, shortcut, order status, notification); it has one weight, bold or not
    @DrawableRes
    fun getIconRes(field: ActivityField, bold: Boolean = false): Int = when (field) {
        ActivityField.FOOD_AND_DRINK -> R.drawable.ic_cutlery
    }

    // "3 positions": a number of the field's items
    fun formatCount(field: ActivityField, count: Int): String = when (field) {
        // The count is passed twice: once to choose the plural form and once as the number in the
        // text.
        ActivityField.FOOD_AND_DRINK -> TranslatedStrings.getPluralString(R.string.plurals_positions_zero, count, count)
    }
}
