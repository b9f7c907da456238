/*
 * Enforces per-category selection limits for food modifiers. selectModifier and deselectModifier
 * change a modifier's count and then run the caller's UI refresh. findViolation checks a list of
 * categories and returns the first localized minimum or maximum error. Each category's SelectType
 * decides how the limit applies, and maximumCountOf supplies the cap. The singleton holds one
 * unlimitedErrorShown flag shared by all categories, which callers reset through
 * setUnlimitedErrorShown.
 */
package app.cart

import android.util.Log
import app.dialog.ActivityFieldNames
import app.prefs.SettingsPreferences
import com.foodsoul.data.dto.foods.CategoryModifiers
import com.foodsoul.data.dto.foods.FoodParameter
import com.foodsoul.data.dto.foods.Modifier
import com.foodsoul.data.dto.foods.SelectType
import kz.FoodSoul.AtyrauHutorok.R

object ModifierRules {

    // The first conflicting choice only shows an error; the next one replaces the selection
    private var unlimitedErrorShown = false

    /**
     * Returns false when the modifier list is null, unlike an empty list, which gives true.
     */
    private fun allCountsZero(categoryModifiers: CategoryModifiers): Boolean =
        categoryModifiers.modifiers?.all { it.count <= 0 } ?: false

    private fun clearCounts(categoryModifiers: CategoryModifiers) {
        categoryModifiers.modifiers?.forEach { it.clearCount() }
    }

    private fun formatMinimumError(categoryName: String, value: Int): String =
        String.format(
            TranslatedStrings.getString(R.string.error_modifier_minimum),
            categoryName,
            ActivityFieldNames.formatCount(SettingsPreferences.activityField, value),
        )

    private fun formatMaximumError(categoryName: String, value: Int): String =
        String.format(
            TranslatedStrings.getString(R.string.error_modifier_maximum),
            categoryName,
            ActivityFieldNames.formatCount(SettingsPreferences.activityField, value),
        )

    /**
     * A zero or negative maximumCount is replaced by 99, so the result is never below 1; for
     * example 0 gives 99 and 3 gives 3.
     */
    fun maximumCountOf(category: CategoryModifiers): Int =
        if (category.maximumCount <= 0) 99 else category.maximumCount

    /**
     * Sums the counts across the category's modifiers; a null list counts as 0.
     */
    fun selectedCountOf(categoryModifiers: CategoryModifiers): Int =
        categoryModifiers.modifiers?.sumOf { it.count } ?: 0

    /**
     * Returns 0 without reading categoryModifiers when isHaveModifiers is false.
     */
    fun totalSelected(parameter: FoodParameter): Int {
        if (!parameter.isHaveModifiers) return 0
        return parameter.categoryModifiers.sumOf { selectedCountOf(it) }
    }

    /**
     * Applies one selection tap. It returns an error string, leaving counts unchanged, when a
     * limit or conflict stops the tap, and returns null when the tap was applied.
     */
    fun selectModifier(
        categoryModifiers: CategoryModifiers,
        modifier: Modifier,
        updateUi: (() -> Unit)?,
    ): String? {
        val maxTotal = maximumCountOf(categoryModifiers)
        var error: String? = null
        Log.d("COUNT_MODIFIERS_type", categoryModifiers.selectType.name)
        when (categoryModifiers.selectType) {
            // Single choice: every count is cleared before the tapped modifier is incremented, so
            // picking another modifier moves the selection.
            SelectType.ONE_ONE -> {
                clearCounts(categoryModifiers)
                modifier.incCount()
            }

            SelectType.ONE_UNLIMITED -> {
                // The cap is checked against the tapped modifier's own count, not the category
                // total; with a max of 3, a modifier already at 3 yields the maximum error.
                if (modifier.count >= maxTotal) {
                    error = formatMaximumError(categoryModifiers.name, maxTotal)
                } else if (modifier.count <= 0 && !allCountsZero(categoryModifiers)) {
                    // Covers tapping an unselected modifier while another is selected. The first
                    // time, only the error is returned and the flag is set. With the flag already
                    // set, the old selection is cleared and this modifier takes it.
                    if (!unlimitedErrorShown) {
                        unlimitedErrorShown = true
                        error = TranslatedStrings.getString(R.string.error_choose_one_unlimited)
                    } else {
                        clearCounts(categoryModifiers)
                        modifier.incCount()
                    }
                } else {
                    modifier.incCount()
                }
            }

            SelectType.ALL_ONE -> {
                // Checks the category total, so with a max of 2 and two picks made, a third tap
                // returns the maximum error.
                if (selectedCountOf(categoryModifiers) >= maxTotal) {
                    error = formatMaximumError(categoryModifiers.name, maxTotal)
                } else {
                    // Assigns itemCount directly instead of calling incCount as the other branches
                    // do.
                    modifier.itemCount = 1
                }
            }

            SelectType.ALL_UNLIMITED -> {
                // Also bounded by the category total, but each tap increments, so a single
                // modifier can use the whole allowance.
                if (selectedCountOf(categoryModifiers) >= maxTotal) {
                    error = formatMaximumError(categoryModifiers.name, maxTotal)
                } else {
                    modifier.incCount()
                }
            }
        }
        // The refresh runs whether or not an error was produced.
        updateUi?.invoke()
        return error
    }

    /**
     * Applies no limit or select-type rules; it only decrements and refreshes.
     */
    fun deselectModifier(modifier: Modifier, updateUi: (() -> Unit)?) {
        modifier.decCount()
        updateUi?.invoke()
    }

    /**
     * Returns the first violation in list order, or null when every checked category passes. Only
     * required categories or those with a positive minimumCount are examined.
     */
    fun findViolation(categoryModifiers: List<CategoryModifiers>): String? {
        for (category in categoryModifiers.filter { it.isRequired || it.minimumCount > 0 }) {
            val count = selectedCountOf(category)
            // A missing minimum defaults to 1, so a required category with minimumCount 0 needs at
            // least one pick.
            val minimum = if (category.minimumCount > 0) category.minimumCount else 1
            // An optional category with nothing chosen passes even if its minimum is positive. For
            // example, minimumCount 2 with count 0 is skipped, but count 1 fails with a minimum of
            // 2.
            if (!category.isRequired && count == 0) continue
            val maximum = maximumCountOf(category)
            val violation = when (category.selectType) {
                // ONE_ONE ignores the minimum and maximum and only needs one selection.
                SelectType.ONE_ONE -> {
                    if (count < 1)
                        formatMinimumError(category.name, 1)
                    else null
                }

                else -> {
                    when {
                        count < minimum -> formatMinimumError(
                            category.name,
                            minimum
                        )

                        count > maximum && maximum != 0 -> formatMaximumError(
                            category.name,
                            maximum
                        )

                        else -> null
                    }
                }
            }
            if (violation != null) return violation
        }
        return null
    }

    /**
     * Sets the shared conflict flag. Because the flag spans all categories, leaving it true makes
     * the next ONE_UNLIMITED conflict replace the selection at once.
     */
    fun setUnlimitedErrorShown(value: Boolean) {
        unlimitedErrorShown = value
    }
}
