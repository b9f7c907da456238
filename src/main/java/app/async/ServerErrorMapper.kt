package app.async

import app.cart.TranslatedStrings
import app.ui.DateDiffUtils
import app.util.CalendarProvider
import app.util.DateFormatProvider
import com.foodsoul.data.ws.response.BaseResponse
import com.foodsoul.domain.exception.CartNotArrayException
import com.foodsoul.domain.exception.ChainNotWorkException
import com.foodsoul.domain.exception.ClientFieldsException
import com.foodsoul.domain.exception.DebugErrorException
import com.foodsoul.domain.exception.DeprecatedApiException
import com.foodsoul.domain.exception.DeviceBlockedException
import com.foodsoul.domain.exception.DistrictsNotWorkException
import com.foodsoul.domain.exception.FindItemException
import com.foodsoul.domain.exception.FindLocationException
import com.foodsoul.domain.exception.FindOrderInLastDaysException
import com.foodsoul.domain.exception.FoodNotStockException
import com.foodsoul.domain.exception.IncorrectPhoneException
import com.foodsoul.domain.exception.InfoDeliveryException
import com.foodsoul.domain.exception.InitCaptchaException
import com.foodsoul.domain.exception.LimitConnectionsException
import com.foodsoul.domain.exception.LimitIntervalException
import com.foodsoul.domain.exception.PickupsNotWorkException
import com.foodsoul.domain.exception.PromocodeNotFindException
import com.foodsoul.domain.exception.ReferralCodeHaveOrdersException
import com.foodsoul.domain.exception.ReferralCodeNotFountException
import com.foodsoul.domain.exception.ReferralCodeRegistrationException
import com.foodsoul.domain.exception.ServerException
import com.foodsoul.domain.exception.SessionException
import com.foodsoul.domain.exception.SessionNotFountException
import com.foodsoul.domain.exception.UpdateBirthdayException
import com.foodsoul.domain.exception.UserBonusesException
import com.foodsoul.domain.exception.WorkTimeException
import com.foodsoul.domain.exception.WrongAccessKeyException
import com.foodsoul.domain.exception.WrongCaptchaException
import com.foodsoul.domain.exception.WrongSmsCodeException
import kz.FoodSoul.AtyrauHutorok.R

/**
 * Stateless singleton whose one public method turns a failed server response into a typed
 * exception; the private interval helper is called only from the code 18 branch.
 */
object ServerErrorMapper {

    // Builds the "try again later" text from the remaining seconds (60 when missing or not a number).
    private fun buildIntervalMessage(seconds: String?): String {
        // A non-numeric or absent value such as "abc" or null becomes 60, so a message is always
        // produced.
        val totalSeconds = seconds?.toLongOrNull() ?: 60L
        // These locals start at zero and are overwritten only by the callback, so any part
        // splitTimeSpan does not report stays zero.
        var days = 0; var hours = 0; var minutes = 0; var secs = 0
        // The callback's second argument is ignored; only days, hours, minutes and seconds drive
        // the branch choice below.
        DateDiffUtils.splitTimeSpan(totalSeconds) { d, _, h, m, s ->
            days = d; hours = h; minutes = m; secs = s
        }
        return when {
            // The range 0..0 holds only zero, so this branch is taken for any non-zero day count.
            days !in 0..0 -> {
                // One and two days get fixed wording, so no date is formatted for them.
                if (days == 1) {
                    TranslatedStrings.getString(R.string.error_interval_access_tomorrow)
                } else if (days == 2) {
                    TranslatedStrings.getString(R.string.error_interval_access_after_tomorrow)
                } else {
                    // For three or more days the absolute unlock date is shown: the full span is
                    // added to the current time, not just the day part.
                    val calendar = CalendarProvider.now()
                    // The seconds are scaled to milliseconds, e.g. 259200 seconds adds 259,200,000
                    // ms before the date is formatted.
                    calendar.timeInMillis = calendar.timeInMillis + totalSeconds * 1000
                    val dateStr = DateFormatProvider.getDateFormat().format(calendar.time)
                    String.format(TranslatedStrings.getString(R.string.error_interval_access_day), dateStr)
                }
            }
            // With hours present only the hour count is shown; leftover minutes and seconds are
            // dropped from the text.
            hours > 0 -> {
                val hoursStr = String.format(
                    TranslatedStrings.getPluralString(R.string.plurals_hours_zero, hours), hours
                )
                String.format(TranslatedStrings.getString(R.string.error_interval_access_today), hoursStr)
            }
            minutes > 0 -> {
                val minutesStr = String.format(
                    TranslatedStrings.getPluralString(R.string.plurals_minutes_zero, minutes), minutes
                )
                val secondsStr = String.format(
                    TranslatedStrings.getPluralString(R.string.plurals_seconds_zero, secs), secs
                )
                // If the parts are 2 minutes and 0 seconds, the text holds only the minutes
                // phrase; with 5 seconds, the seconds phrase is appended after a space.
                var timeStr = minutesStr
                if (secs > 0) timeStr += " $secondsStr"
                String.format(TranslatedStrings.getString(R.string.error_interval_access_today), timeStr)
            }
            else -> {
                // Reached when days, hours and minutes are all zero, so the seconds phrase alone
                // is used, even when it is zero.
                val secondsStr = String.format(
                    TranslatedStrings.getPluralString(R.string.plurals_seconds_zero, secs), secs
                )
                String.format(TranslatedStrings.getString(R.string.error_interval_access_today), secondsStr)
            }
        }
    }

    /**
     * Picks the exception by the response's numeric error code; each code appears in only one
     * branch, so the branch order does not change the result.
     */
    fun toException(response: BaseResponse<*>): Exception {
        // A missing error object yields a null code, which matches no numbered branch and falls
        // through to the generic ServerException.
        val errorCode = response.error?.code
        return when {
            // The blocked-device exception carries the user id and phone from the error variables,
            // and either can be null.
            errorCode == 100 -> DeviceBlockedException().apply {
                userId = response.error?.variables?.userId
                phone = response.error?.variables?.phone
            }
            errorCode == 101 -> ChainNotWorkException()
            errorCode == 2 -> DeprecatedApiException()
            // A missing item name is passed as an empty string.
            errorCode == 108 -> FindItemException(
                response.error?.variables?.name ?: ""
            )
            // Both codes map to the same location exception, as do 119 and 106 for the
            // session-not-found exception.
            errorCode == 14
                    || errorCode == 102 -> FindLocationException()
            errorCode == 119 -> SessionNotFountException()
            errorCode == 5 -> InfoDeliveryException()
            errorCode == 19 -> CartNotArrayException()
            // These codes all share one exception type, which keeps the original code as text,
            // e.g. code 23 gives "23".
            errorCode == 23
                    || errorCode == 6
                    || errorCode == 10
                    || errorCode == 11
                    || errorCode == 1
                    || errorCode == 16
                    || errorCode == 12
                    || errorCode == 111 -> DebugErrorException(
                errorCode.toString()
            )
            errorCode == 106 -> SessionNotFountException()
            errorCode == 104 -> WorkTimeException()
            errorCode == 21 -> LimitConnectionsException()
            // The remaining wait is turned into a localized sentence before the exception is
            // built.
            errorCode == 18 -> LimitIntervalException(
                buildIntervalMessage(response.error?.variables?.seconds)
            )
            // Missing stock and requested counts default to 0.
            errorCode == 107 -> FoodNotStockException(
                response.error?.variables?.name!!,
                response.error?.variables?.stockCount ?: 0,
                response.error?.variables?.needCount ?: 0
            )
            errorCode == 124 -> FindOrderInLastDaysException()
            errorCode == 9 -> WrongCaptchaException()
            errorCode == 132 -> IncorrectPhoneException()
            // Takes the response's own fieldError rather than anything inside the error object.
            errorCode == 7 -> ClientFieldsException(
                response.fieldError
            )
            errorCode == 105 -> WrongSmsCodeException()
            errorCode == 134 -> SessionException()
            errorCode == 8 -> InitCaptchaException()
            errorCode == 138 -> UpdateBirthdayException()
            errorCode == 139 -> ReferralCodeNotFountException()
            errorCode == 135 -> ReferralCodeHaveOrdersException()
            errorCode == 140 -> ReferralCodeRegistrationException()
            // These branches forward the server's message as is, and it can be null.
            errorCode == 172 -> PromocodeNotFindException(
                response.error?.serverMessage
            )
            errorCode == 173 -> UserBonusesException(
                response.error?.serverMessage
            )
            errorCode == 182 -> PickupsNotWorkException(
                response.error?.serverMessage
            )
            errorCode == 183 -> DistrictsNotWorkException(
                response.error?.serverMessage
            )
            errorCode == 3 -> WrongAccessKeyException(
                response.error?.serverMessage
            )
            else -> ServerException(response.error?.serverMessage ?: "")
        }
    }
}
