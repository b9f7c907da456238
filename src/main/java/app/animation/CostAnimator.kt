/*
 * Animates numbers in text and cost views over 300 ms, from what the view shows now to a target
 * value. Plain TextViews are read by parsing their text. CostViews are read from their costTag. A
 * cart cost view is driven from the item price, count and full cost it currently holds. When the
 * start already equals the target, the two cost animations set the value directly and call the
 * finish callback at once; otherwise a listener calls it when the animation ends. animateCartItem
 * returns its started animator so the caller can keep or cancel it.
 */
package app.animation

import app.dialog.decimalString
import app.dialog.costString
import app.dialog.cents
import android.animation.ValueAnimator
import android.animation.ValueAnimator.AnimatorUpdateListener
import android.view.animation.LinearInterpolator
import android.widget.TextView
import app.dialog.approxEquals
import app.dialog.isWhole
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.presentation.base.view.costView.CostTextView
import com.foodsoul.presentation.base.view.costView.CostView
import kotlin.math.round

object CostAnimator {

    /**
     * Non-negative values animate from the integer now in the text; text that does not parse, such
     * as "12.5", starts at 0. Negative values are written at once as Double text, so -3 shows
     * "-3.0".
     */
    fun animateIntText(textView: TextView, value: Double) {
        if (value >= 0.0) {
            val currentString = textView.text.toString()
            val startValue = currentString.toIntOrNull() ?: 0

            // The target is truncated, so 12.9 animates to 12.
            val animator = ValueAnimator.ofInt(startValue, value.toInt())
            animator.duration = 300

            animator.addUpdateListener { animation: ValueAnimator ->
                textView.text = animation.animatedValue.toString()
            }

            animator.start()
        } else {
            textView.text = value.toString()
        }
    }

    fun animateFloatText(
        textView: TextView,
        value: Float,
        formatter: (Float) -> String = { it.costString() },
    ) {
        if (value >= 0f) {
            // Commas become dots so "12,50" parses as 12.5; text that still fails to parse starts
            // the animation at 0.
            val currentString = textView.text.toString().replace(',', '.')
            val startValue = currentString.toFloatOrNull() ?: 0f

            val animator = ValueAnimator.ofFloat(startValue, value)
            animator.duration = 300

            animator.addUpdateListener { animation: ValueAnimator ->
                val floatValue = animation.animatedValue as? Float ?: return@addUpdateListener
                textView.text = formatter(floatValue.cents())
            }

            animator.start()
        } else {
            textView.text = value.toString()
        }
    }

    fun animateCostSimple(
        costView: CostView,
        targetValue: Double,
        finishListener: (() -> Unit)? = null,
    ) {
        // The start, every frame and the final value all pass through cents() before they reach
        // the view.
        val rawFrom = costView.costTag.toDoubleOrZero().cents()

        // Equal values skip the animator entirely: the cost is set directly and the callback runs
        // synchronously.
        if (rawFrom.approxEquals(targetValue)) {
            costView.setCost(targetValue.cents())
            finishListener?.invoke()
            return
        }

        val animator = ValueAnimator
            .ofFloat(rawFrom.toFloat(), targetValue.toFloat())
            .apply {
                interpolator = LinearInterpolator()
                addUpdateListener(
                    AnimatorUpdateListener { animation ->
                        val animatedValue = animation.animatedValue as? Float ?: return@AnimatorUpdateListener
                        costView.setCost(animatedValue.toDouble().cents())
                    }
                )
                addListener(FinishAnimatorListener(finishListener))
                duration = 300
            }

        animator.start()
    }

    fun animateCost(
        costView: CostView,
        targetValue: Double,
        finishListener: (() -> Unit)? = null,
    ) {
        val rawFrom = costView.costTag.toDoubleOrZero()
        // Precision is taken once from the target's decimal string, for example 12.5 gives 1, and
        // is reused for every frame.
        val precision = targetValue.decimalPlaces()

        if (rawFrom.approxEquals(targetValue)) {
            setCostValue(costView, targetValue, precision)
            finishListener?.invoke()
            return
        }

        // A whole target animates as Ints, so a start tag of 9.7 is truncated and the run goes 9
        // to 12. Those frames use the Int overload, which takes no precision.
        val animator: ValueAnimator = if (targetValue.isWhole()) {
            ValueAnimator.ofInt(rawFrom.toInt(), targetValue.toInt())
        } else {
            ValueAnimator.ofFloat(rawFrom.toFloat(), targetValue.toFloat())
        }

        animator.apply {
            interpolator = LinearInterpolator()
            addUpdateListener { animation: ValueAnimator ->
                setCostValue(costView, animation.animatedValue, precision)
            }
            addListener(ActionAnimatorListener(finishListener))
            duration = 300
        }

        animator.start()
    }

    // Reads a numeric cost tag, falling back to zero for anything else
    private fun Any?.toDoubleOrZero(): Double = when (this) {
        is Float -> toDouble()
        is Double -> this
        is Int -> toDouble()
        else -> 0.0
    }

    /**
     * Dispatches on the runtime type of the animated value; any other type is ignored and the view
     * keeps its last value.
     */
    private fun setCostValue(costView: CostView, value: Any, precision: Int) {
        when (value) {
            is Double -> costView.setCost(value, precision = precision)
            is Float -> costView.setCost(value, precision = precision)
            is Int -> costView.setCost(value)
        }
    }

    /**
     * Counts the characters after the first dot or comma in decimalString(), so "3,25" gives 2;
     * with no separator the result is 0.
     */
    private fun Double.decimalPlaces(): Int {
        return decimalString()
            .let { number ->
                var result = 0
                if (number.contains(".") || number.contains(",")) {
                    result = number.split(".", ",")
                        .getOrNull(1)
                        ?.length ?: 0
                }
                result
            }
    }

    /**
     * Animates one 0 to 1 fraction and derives price, count and full cost from it. The count is
     * rounded to the nearest whole number with ties going to even, so a move from 1 to 4 at 0.5
     * shows round(2.5) = 2.
     */
    fun animateCartItem(
        costView: CostTextView,
        targetPrice: Double,
        targetFullCost: Double,
        cartItem: CartItem,
    ): ValueAnimator = ValueAnimator
        .ofFloat(0f, 1f).apply {
            interpolator = LinearInterpolator()

            // The starting values are captured once, when the animator is built, not on each
            // frame.
            val startPrice = costView.currentCartItemCost
            val startCount = costView.currentCartItemCount
            val deltaPrice = targetPrice - startPrice

            val startFullCost = costView.currentCartFullCost
            val deltaFullCost = targetFullCost - startFullCost

            addUpdateListener { animator: ValueAnimator ->
                val percent = animator.animatedValue as? Float ?: return@addUpdateListener

                costView.updateCartCost(
                    price = startPrice + deltaPrice * percent,
                    cartItemCount = round(startCount + (cartItem.count - startCount) * percent)
                        .toInt(),
                    fullCost = startFullCost + deltaFullCost * percent
                )
            }

            duration = 300
            // The animator is already started when it is returned.
            start()
        }

}
