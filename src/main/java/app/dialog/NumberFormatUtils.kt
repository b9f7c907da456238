package app.dialog

import app.prefs.LocationPrefs
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.roundToInt

// Two amounts closer than this are the same amount
const val FLOAT_TOLERANCE = 0.00001

/**
 * floor to whole or 2 decimals
 */
fun Double.cost(precision: Int = LocationPrefs.instance.roundingPrecision): Double {
	return when {
		// At precision 2, a value already equal to its cents rounding is returned as is; otherwise
		// it is floored, e.g. 4.209 becomes 4.2.
		precision == 2 && this == this.cents() -> this  // small optimization
		else                                   -> this.round(precision, RoundingMode.FLOOR)
	}
}

/**
 * format as cost, whole values without decimals, others with a comma as decimal separator
 * e.g. 4.205 = $4,205, 3.0 = $3
 */
fun Double.costString(): String {
	val locationPrefs = LocationPrefs.instance
	val currencySign = locationPrefs.currencySign
	val format = locationPrefs.costFormat
	val intVal = toInt()
	// Whole values print without decimals; others use a comma separator.
	val valueString = if (intVal.toDouble() == this)
						  intVal.toString()
					  else
						  // custom decimal placement fancypants
						  this.decimalString()

	return format.replace("p", valueString).replace("c", currencySign)
}

/**
 * returns $ formatted decimal scaled to the given precision (at most 2 places)
 */
fun Double.costStringPrecise(
		precision: Int = LocationPrefs.instance.precision,
		stripTrailing: Boolean = true
): String {
	val sign = LocationPrefs.instance.currencySign
	val format = LocationPrefs.instance.costFormat
	// precise clamps the precision to at most 2 decimals.
	val numberString = this.precise(precision, stripTrailing)
	return format.replace("p", numberString).replace("c", sign)
}

/**returns $ formatted whole value */
fun Int.infoCost(): String {
	val valueString = String.format("%d", this)
	val sign = LocationPrefs.instance.currencySign
	return LocationPrefs.instance.costFormat.replace("p", valueString).replace("c", sign)
}

/**
 * formats the exact value using the currency format
 */
fun Double.costStringAlt(): String {
	val sign = LocationPrefs.instance.currencySign
	// Here the sign is inserted before the value, the reverse order of the other formatters.
	val result = LocationPrefs.instance.costFormat.replace("c", sign)
	return result.replace("p", this.exact())
}

// Rounding methods/decimals
/**
 * rounds
 * @param precision decimal precision defaults to user preference
 * @param roundingMode mode to use defaults to user preference
 */
fun Double.round(
		precision: Int = LocationPrefs.instance.precision,
		roundingMode: RoundingMode = LocationPrefs.instance.roundingMode): Double {
	// small optimization
	if (precision == 0 && roundingMode == RoundingMode.FLOOR)
		// Flooring at precision 0 skips BigDecimal and gives the same result as setScale(0,
		// FLOOR).
		return Math.floor(this)
	return scaleDecimal(this, precision, roundingMode).toDouble()
}

/**
 * rounds
 * @param precision decimal precision defaults to user preference
 * @param roundingMode mode to use defaults to user preference
 */
fun roundTo(
		value: Double,
		precision: Int = LocationPrefs.instance.precision,
		roundingMode: RoundingMode = LocationPrefs.instance.roundingMode): Double {
	return scaleDecimal(value, precision, roundingMode).toDouble()
}

/**
 * performs actual scaling to the requested precision, capped at 2 decimal places
 * @param value value to scale
 * @param precision precision value to scale to
 * @param roundingMode rounding mode to use
 * @return BigDecimal
 */
private fun scaleDecimal(
		value: Double,
		precision: Int,
		roundingMode: RoundingMode): BigDecimal {
	// Precisions above 2 are clamped to 2; a negative precision rounds to tens or more.
	val finalPrecision = if (precision > 2) 2 else precision
	// valueOf uses the Double's shortest string form, so 0.1 scales as 0.1 and not its binary
	// expansion.
	val bigDecimal = BigDecimal.valueOf(value)
	bigDecimal.setScale(2, BigDecimal.ROUND_CEILING)
	// setScale throws ArithmeticException if the mode is UNNECESSARY and digits would be lost.
	return bigDecimal.setScale(finalPrecision, roundingMode)
}

/**
 * formats number plainly, no special rules at all.  Values are cast with plain toString if 0
 * precision
 * @param precision precision value to scale to
 * @param roundingMode rounding mode to use
 * @return the string
 */
fun Double.precise(
		precision: Int = LocationPrefs.instance.precision,
		stripTrailing: Boolean = true,
		roundingMode: RoundingMode = LocationPrefs.instance.roundingMode): String {
	// Within Int range, truncating through Int matches setScale(0, DOWN).
	if (precision == 0 && roundingMode == RoundingMode.DOWN)
		return this.toInt().toString()
	val scaled = scaleDecimal(this, precision, roundingMode)
	// toPlainString keeps 400 as "400" after stripping, instead of "4E+2".
	return if (stripTrailing)
		scaled.stripTrailingZeros().toPlainString()
	else
		scaled.toPlainString()
}

/** ignores the precision variable and produces a string that treats the value as the exact value
 * without trying to line up to the defined rounding precision, i.e. ignore rounding.  Basically the
 * value should be a single float's toString method be called.  By default strips trailing zeros, so
 * by default 2.0 displays as just "2"
 * @param precision precision value to shorten to
 * @param roundingMode rounding mode to use
 * @return the string
 */
fun Double.exact(
		precision: Int = LocationPrefs.instance.precision,
		stripTrailing: Boolean = true,
		roundingMode: RoundingMode = LocationPrefs.instance.roundingMode): String {
	// Precision 0 with any mode but CEILING truncates, so 2.7 gives "2" even under HALF_UP.
	if (precision == 0 && roundingMode != RoundingMode.CEILING)
		return this.toInt().toString()
	// Built from toString, so the printed digits are kept, e.g. 0.1 stays "0.1"; NaN or infinity
	// throws NumberFormatException.
	val scaled: BigDecimal = BigDecimal(this.toString())
	return if (stripTrailing)
		scaled.stripTrailingZeros().toPlainString()
	else
		scaled.toPlainString()
}

/**
 * formats number as a decimal using a comma as separator, whole values without decimals
 * @return string as a decimal using a comma
 */
fun Double.decimalString(): String {
	val intVal = toInt()
	if (this == intVal.toDouble()) return intVal.toString()
	return this.toString().replace('.', ',')
}

/**
 * determines if value is equivalent to a whole number as defined by the global float
 * tolerance value
 * @return if this value is equivalent to the rounded whole number
 */
fun Double.isWhole(): Boolean {
	// Checking both floor and nearest integer makes 2.999999 and 3.000001 both count as whole.
	return Math.abs(Math.floor(this) - this) < FLOAT_TOLERANCE ||
			Math.abs(this.roundToInt() - this) < FLOAT_TOLERANCE
}

/**
 * rounds to nearest cent
 * @return value rounded to nearest cent
 */
fun Double.cents(): Double {
	// Rounds to the nearest cent, e.g. 1.236 gives 1.24; roundToInt throws on NaN.
	return (this * 100.0).roundToInt() / 100.0
}

/**
 * floors to the set precision and adds the bonus symbol
 * @return string of value with bonus symbol
 */
fun Double.symbolString(): String {
	// Always floored, whatever the preferred rounding mode; precision still comes from
	// preferences.
	return "${precise(roundingMode = RoundingMode.FLOOR)} ${LocationPrefs.instance.bonusSymbol}"
}

/**
 * Compares two Doubles using float tolerance
 * @param other the value to compare to
 * @return true if the value is within tolerance of that value
 */
infix fun Double.approxEquals(other: Double): Boolean {
	return Math.abs(this - other) < FLOAT_TOLERANCE
}

/**
 * Determines if a value is zero within tolerance
 * @return true if value is zero within tolerance
 */
fun Double.isZero(): Boolean {
	// For example, 0.000005 counts as zero.
	return Math.abs(this) < FLOAT_TOLERANCE
}
