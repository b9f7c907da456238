/*
 * Runs the optional action when the animator reports its end, which Android also reports after a
 * cancel; the start, cancel and repeat callbacks do nothing.
 */
package app.animation

import android.animation.Animator

class ActionAnimatorListener(
    private val action: (() -> Unit)?,
) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) = Unit

    override fun onAnimationEnd(animation: Animator) {
        action?.invoke()
    }

    override fun onAnimationCancel(animation: Animator) = Unit

    override fun onAnimationRepeat(animation: Animator) = Unit

}
