/*
 * Formats a millisecond span, or a minutes string, as hours:minutes:seconds, and puts a day count
 * in front once the span reaches a full day.
 */
package app.orders

object DurationFormatter {

    fun formatMillis(value: Long): String {
        var total = value / 1000
        val seconds = total % 60

        total /= 60
        val minutes = total % 60

        total /= 60
        val hours = total % 24

        // For example, 90061000 ms gives 1:01:01:01.
        val days = total / 24
        return if (days >= 1) {
            String.format("%d:%02d:%02d:%02d", days, hours, minutes, seconds)
        } else {
            String.format("%02d:%02d:%02d", hours, minutes, seconds)
        }
    }

    fun formatMinutes(value: String?): String {
        // Null or non-numeric input gives 00:00:00.
        val minutes = value?.toLongOrNull() ?: return formatMillis(0)
        return formatMillis(minutes * 60 * 1000)
    }
}
