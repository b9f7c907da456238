package app.dialog

import android.content.res.Resources
import android.util.TypedValue
import app.prefs.LocationPrefs
import kotlin.math.roundToInt

/**
 * Format a float as a currency string
 * @return formatted string
 */
fun Float.costString(): String {
	val locationPrefs = LocationPrefs.instance
	val currencySign = locationPrefs.currencySign
	val format = locationPrefs.costFormat
	val intVal = toInt()
	// Whole values print without decimals, e.g. 3.0 gives "3", while 3.5 goes through
	// decimalString as "3,5".
	val valueString = if (intVal.toFloat() == this)
						  intVal.toString()
					  else
						  // custom decimal placement fancypants
						  this.decimalString()

	// The value is inserted before the sign, so a "p" inside the currency sign is never replaced.
	return format.replace("p", valueString).replace("c", currencySign)
}

/**
 * Format a float with a decimal comma, whole values without decimals
 * @return formatted string with decimal separator
 */
fun Float.decimalString(): String {
	val intVal = toInt()
	if (this == intVal.toFloat()) return intVal.toString()

	return this.toString().replace('.', ',')
}

/**
 * Round a float value to cents
 * @return float rounded to nearest cent
 */
fun Float.cents(): Float {
	// Rounds through an Int, e.g. 1.236 becomes 123.6, then 124, then 1.24; roundToInt throws on
	// NaN.
	return ((this * 100.0).roundToInt() / 100.0).toFloat()
}

/**
 * Convert display pixels to pixels
 * @param resources resources with which to get display metrics
 * @return resource pixels
 */
fun Float.dpToPx(resources: Resources): Int {
	// toInt truncates, so fractional pixels are dropped.
	return TypedValue
		.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, resources.displayMetrics)
		.toInt()
}

/**
 * Compares two Floats using float tolerance
 * @param other the value to compare to
 * @return true if the value is within tolerance of that value
 */
fun Float.approxEquals(other: Float): Boolean {
	return Math.abs(this - other) < FLOAT_TOLERANCE
}
