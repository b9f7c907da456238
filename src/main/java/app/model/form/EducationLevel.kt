/*
 * Lists education level choices, each pairing an @ApiValue string with a string resource used as
 * its label.
 */
package app.model.form

import androidx.annotation.StringRes
import serialization.ApiValue
import kz.FoodSoul.AtyrauHutorok.R

enum class EducationLevel(@StringRes val labelRes: Int) {
    @ApiValue("higher") HIGHER(R.string.education_higher),
    @ApiValue("secondary") SECONDARY(R.string.education_secondary),
    @ApiValue("elementary") ELEMENTARY(R.string.education_elementary),
    @ApiValue("special") SPECIAL(R.string.education_special),
    @ApiValue("without") WITHOUT(R.string.education_without),
}
