/*
 * Returns the format's nameWithFlag, or an empty string when the format or that value is null.
 */
package app.auth

import com.foodsoul.data.dto.locations.PhoneFormat

internal object PhoneNameFunction : Function1<PhoneFormat?, String> {
  override fun invoke(phoneFormat: PhoneFormat?): String {
    return phoneFormat?.nameWithFlag ?: ""
  }
}
