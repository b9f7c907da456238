/*
 * Shows a captcha image drawn by the server and lets the user reload it with a rotating refresh
 * button. The host calls loadCaptcha for the first image and bindRefreshClick to arm the button. A
 * tap disables the button, notifies refreshClickListener, reloads the image and spins the icon,
 * and the end of the animation enables the button again.
 */
package app.ui2

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import androidx.annotation.AttrRes
import app.prefs.SettingsPreferences
import app.util.CalendarProvider
import com.foodsoul.presentation.base.view.IconImageView
import com.foodsoul.presentation.base.view.WebImageView
import java.util.Locale
import kz.FoodSoul.AtyrauHutorok.R
import app.dialog.bindChildView
import app.dialog.getDimenPixelSize

class CaptchaView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    init{
        inflate(context, R.layout.custom_captcha, this)
    }

    var refreshClickListener: (() -> Unit)? = null

    private val refreshButton: IconImageView by bindChildView(R.id.loginCaptchaRefresh)
    private val captchaView: WebImageView by bindChildView(R.id.loginCaptcha)

    /**
     * The animation is loaded once, on first use. Its end listener is what enables the refresh
     * button again, so taps are ignored while the spin runs.
     */
    private val refreshAnimation: Animation by lazy{ AnimationUtils.loadAnimation(context, R.anim.circle_rotate).apply {
        setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationRepeat(animation: Animation?) {}
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                refreshButton.isEnabled = true
            }
        })
    } }

    fun bindRefreshClick(){
        refreshButton.setOnClickListener { onRefreshClicked(it) }
    }

    private fun onRefreshClicked(view: View){
        view.isEnabled = false
        view.clearAnimation()
        onRefreshRequested()
        view.startAnimation(refreshAnimation)
    }

    fun loadCaptcha(){
        // The host depends on the test-server setting. The query carries the captcha's pixel
        // width, height and font size from dimens, the stored access token, the current time in
        // milliseconds and the device language, in that positional order.
        val captchaUrl = String.format(if(SettingsPreferences.isTestServer()) "https://dev.shop.example/captcha/?width=%1\$s" +
                                                        "&height=%2\$s&font_size=%3\$s&section=%4\$s" +
                                                        "&timestamp=%5\$s&language=%6\$s"
            else "https://shop.example/captcha/?width=%1\$s&height=%2\$s&font_size=%3\$s&" +
                    "section=%4\$s&timestamp=%5\$s&language=%6\$s",
            context.getDimenPixelSize(R.dimen.captcha_width),
            context.getDimenPixelSize(R.dimen.captcha_height),
            context.getDimenPixelSize(R.dimen.font_size_20),
            SettingsPreferences.getAccessToken(),
            CalendarProvider.now().timeInMillis,
            Locale.getDefault().language
        )
        captchaView.loadImage(captchaUrl, true)
    }

    private fun onRefreshRequested(){
        // The listener runs before the reload, so the host can react before the new image request
        // starts.
        refreshClickListener?.invoke()
        loadCaptcha()
    }
}
