/*
 * Compound view holding one social-network icon. The constructor inflates its layout into itself,
 * and setIconResource puts a drawable into the child image view bound by id.
 */
package app.menu2

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.DrawableRes
import app.dialog.bindChildView
import kz.FoodSoul.AtyrauHutorok.R

class SocialNetworkView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val imageView: ImageView by bindChildView(R.id.social_network_img)

    init {
        inflate(context, R.layout.custom_social_network_item, this)
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    fun setIconResource(@DrawableRes iconRes: Int) {
        // Passing null as the theme leaves any theme attributes in the drawable unresolved.
        val drawable = resources.getDrawable(iconRes, null)
        imageView.setImageDrawable(drawable)
    }
}
