/*
 * Gives a format's nameWithFlag for display, or an empty string when either the format or the
 * value is null.
 */
package app.order.phone

import com.foodsoul.data.dto.locations.PhoneFormat

internal object  PhoneNameWithFlag: ((PhoneFormat?)->String){
    override fun invoke(phoneFormat: PhoneFormat?): String {
        return phoneFormat?.nameWithFlag ?: ""
    }
}
