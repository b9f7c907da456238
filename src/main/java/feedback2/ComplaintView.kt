/*
 * A vertical complaint form, inflated into itself, made of a length-limited text field and a send
 * button. While the keyboard is up, the field gets a 170 dp bottom margin. From API 30 that margin
 * is set when an inset animation ends, based on whether the IME is actually visible; on older
 * versions, focus on the field stands in for the keyboard. Callers attach a send handler that
 * receives the typed text.
 */
package feedback2

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsAnimation
import android.widget.Button
import android.widget.LinearLayout
import androidx.annotation.AttrRes
import app.dialog.bindChildView
import app.dialog.dpToPxInt
import app.dialog.setMaxLength
import app.ui.BackgroundDrawables
import com.foodsoul.presentation.base.view.base.BaseEditText
import kz.FoodSoul.AtyrauHutorok.R

class ComplaintView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val feedbackText by bindChildView<BaseEditText>(R.id.bs_complaint_text)
    private val sendButton by bindChildView<Button>(R.id.bs_complaint_button)

    init {
        orientation = VERTICAL
        // feedbackText is used on the next line, so the layout has to be inflated first.
        inflate(context, R.layout.bs_send_complaint, this)
        feedbackText.background = BackgroundDrawables.createBackground(context)
        feedbackText.setMaxLength(595)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The keyboard's visibility after its animation decides the bottom margin
            setWindowInsetsAnimationCallback(object : WindowInsetsAnimation.Callback(
                WindowInsetsAnimation.Callback.DISPATCH_MODE_STOP
            ) {
                override fun onProgress(
                    insets: WindowInsets,
                    runningAnimations: MutableList<WindowInsetsAnimation>
                ): WindowInsets {
                    // Insets pass through unchanged, and nothing is adjusted frame by frame.
                    return insets
                }

                override fun onEnd(animation: WindowInsetsAnimation) {
                    super.onEnd(animation)
                    val bottomInsetsVisibility = rootWindowInsets.isVisible(WindowInsets.Type.ime())
                    setMarginBottom(bottomInsetsVisibility)
                }
            })

        } else {
            feedbackText.setOnFocusChangeListener { _, isFocused ->
                setMarginBottom(isFocused)
            }
        }
    }

    private fun setMarginBottom(isFocused: Boolean) {
        val marginLayoutParams =
            (feedbackText.layoutParams as ViewGroup.MarginLayoutParams).apply {
                bottomMargin = if (isFocused) {
                    context.dpToPxInt(170)
                } else {
                    0
                }
            }
        // Assigning layoutParams again is what makes the changed margin take effect through a new
        // layout pass.
        feedbackText.layoutParams = marginLayoutParams
    }

    fun setOnSendListener(action: (String) -> Unit) {
        // The text is read at click time, so the handler gets the field's current content. Calling
        // this again replaces the earlier listener.
        sendButton.setOnClickListener { action.invoke(feedbackText.text.toString()) }
    }

    companion object Factory {
        fun create(context: Context): ComplaintView {
            return ComplaintView(context)
        }
    }
}
