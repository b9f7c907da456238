/*
 * Turns a phone format into its nameWithFlag label, or an empty string when the format or that
 * label is null.
 */
package app.screens

import com.foodsoul.data.dto.locations.PhoneFormat

internal object PhoneFormatLabelMapper : (PhoneFormat?) -> String {
    override operator fun invoke(format: PhoneFormat?): String {
        return format?.nameWithFlag.orEmpty()
    }
}
