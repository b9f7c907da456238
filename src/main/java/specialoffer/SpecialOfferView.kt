/*
 * Shows a special offer's image, name and description. It keeps a portrait and a landscape layout
 * inflated at the same time and holds only one as its child. bind fills both layouts, so a
 * rotation needs no new bind. updateOrientation swaps the child when the orientation changes. It
 * is forced once in init, then runs again on attach and on configuration changes.
 */
package specialoffer

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.AttrRes
import app.dialog.getScreenHeight
import app.dialog.getScreenWidth
import app.dialog.isPortrait
import com.foodsoul.data.dto.specialOffers.SpecialOffer
import com.foodsoul.presentation.base.view.FSLinearLayout
import com.foodsoul.presentation.base.view.WebImageView
import com.foodsoul.presentation.base.view.base.BaseTextView
import kotlin.math.roundToInt
import kz.FoodSoul.AtyrauHutorok.R

class SpecialOfferView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Both layouts are inflated without a parent so either can be added as this view's single
     * child later.
     */
    private val viewPortrait = LayoutInflater.from(context).inflate(R.layout.custom_view_offer_portrait, null)
    private val viewLandscape = LayoutInflater.from(context).inflate(R.layout.custom_view_offer_landscape, null)

    /**
     * Only the landscape layout's description container is looked up. Each `!!` makes construction
     * fail if an id is missing from its layout.
     */
    private val containerView = viewLandscape.findViewById<FSLinearLayout>(R.id.offerDescriptionContainer)!!

    private val imagePortrait = viewPortrait.findViewById<WebImageView>(R.id.offerImage)!!
    private val imageLandscape = viewLandscape.findViewById<WebImageView>(R.id.offerImage)!!

    private val namePortrait = viewPortrait.findViewById<BaseTextView>(R.id.offerName)!!
    private val nameLandscape = viewLandscape.findViewById<BaseTextView>(R.id.offerName)!!

    private val descriptionPortrait = viewPortrait.findViewById<BaseTextView>(R.id.offerDescription)!!
    private val descriptionLandscape = viewLandscape.findViewById<BaseTextView>(R.id.offerDescription)!!

    /**
     * The orientation last applied, used to skip needless view swaps.
     */
    private var orientation: Int

    init {
        // Both images get the same settings so they look alike in either orientation.
        imagePortrait.configureImage(25, 10)
        imageLandscape.configureImage(25, 10)

        orientation = resources.configuration.orientation

        // In portrait this uses the screen width, otherwise the height, times 0.6 and rounded. For
        // example, 1080 px gives a max height of 648. The cap is set only here and is not updated
        // after rotation.
        containerView.setMaxHeight(((if (context.isPortrait()) context.getScreenWidth() else context.getScreenHeight()) * 0.6).roundToInt())

        // Forced because orientation was just set to the current value, so the comparison alone
        // would never add the first child.
        updateOrientation(true)

        clipChildren = false
        clipToPadding = false
    }

    private fun updateOrientation(force: Boolean) {
        val newOrientation = resources.configuration.orientation
        // getView picks the layout through context.isPortrait(), not through newOrientation.
        if (newOrientation != orientation || force) {
            orientation = newOrientation
            // Removing first keeps a single child and detaches the layout being re-added, since a
            // view cannot be added while it still has a parent.
            removeAllViews()
            addView(getView())
        }
    }

    private fun getView(): View {
        return if (!context.isPortrait()) {
            viewLandscape
        } else {
            viewPortrait
        }
    }

    fun bind(offer: SpecialOffer) {
        // Both layouts are filled so either can show after rotation; a null name or description
        // becomes empty text.
        imagePortrait.loadImage(offer.image, isCirclePlaceholder = true, scaleType = ImageView.ScaleType.CENTER_CROP)
        imageLandscape.loadImage(offer.image, isCirclePlaceholder = true, scaleType = ImageView.ScaleType.CENTER_CROP)
        namePortrait.text = offer.name ?: ""
        nameLandscape.text = offer.name ?: ""
        descriptionPortrait.text = offer.description ?: ""
        descriptionLandscape.text = offer.description ?: ""
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Re-checks the orientation in case the configuration changed while the view was detached.
        updateOrientation(false)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateOrientation(false)
    }
}
