/*
 * Orders phone formats by their country's countryTransName; each element must be a PhoneFormat,
 * and a missing country or name sorts first under compareValues.
 */
package app.screens

import com.foodsoul.data.dto.locations.PhoneFormat
import kotlin.comparisons.compareValues

class PhoneFormatComparator<T> : Comparator<T> {
    override fun compare(first: T, second: T): Int {
        return compareValues(
            (first as PhoneFormat).country?.countryTransName(),
            (second as PhoneFormat).country?.countryTransName()
        )
    }
}
