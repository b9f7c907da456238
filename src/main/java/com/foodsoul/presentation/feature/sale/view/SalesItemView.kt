/*
 * Binds one Sale into an inflated vertical item: a picture, a name and a details block holding the
 * description, promo code and availability period. Each optional part is hidden when its value is
 * null or empty. The open state of the details lives in the Sale object, not in the view. A view
 * bound again to the same sale therefore shows the details as the user left them. The click
 * listener flips that flag and the block's visibility together.
 */
package com.foodsoul.presentation.feature.sale.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.AttrRes
import app.cart.DateFormatter
import app.cart.TranslatedStrings
import app.dialog.bindChildView
import app.dialog.setVisibilityState
import com.foodsoul.data.dto.sale.Sale
import com.foodsoul.presentation.base.view.WebImageView
import com.foodsoul.presentation.base.view.base.BaseTextView
import kz.FoodSoul.AtyrauHutorok.R

// One promotion: its picture and name; a tap shows or hides its description, promo code and dates
class SalesItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val image: WebImageView by bindChildView(R.id.sale_item_image)
    private val nameText: BaseTextView by bindChildView(R.id.sale_item_name)
    private val details: LinearLayout by bindChildView(R.id.sale_item_details)
    private val descriptionText: BaseTextView by bindChildView(R.id.sale_item_description)
    private val promoCodeText: BaseTextView by bindChildView(R.id.sale_item_promo_code)
    private val periodText: BaseTextView by bindChildView(R.id.sale_item_period)

    init {
        orientation = VERTICAL
        inflate(context, R.layout.view_sale_item, this)
    }

    fun bindSale(sale: Sale) {
        val offer = sale.offer
        // The image is checked twice: once for visibility, then again before loading, so an empty
        // address never reaches loadImage.
        image.setVisibilityState(!offer.image.isNullOrEmpty())
        if (!offer.image.isNullOrEmpty()) {
            image.loadImage(offer.image, imageAspectRatio = true)
        }
        nameText.text = offer.name.orEmpty()
        descriptionText.text = offer.description.orEmpty()
        descriptionText.setVisibilityState(!offer.description.isNullOrEmpty())
        // A non-null but empty code still gets formatted text, but the next line hides it.
        promoCodeText.text = offer.promoCode?.let { TranslatedStrings.getString(R.string.sale_promo_code).format(it) }
        promoCodeText.setVisibilityState(!offer.promoCode.isNullOrEmpty())
        // Only the dates present are joined, with a space between them. Both dates give the "from"
        // part then the "to" part; only an expiry gives the "to" part alone; neither gives an
        // empty string, which hides the line.
        val period = listOfNotNull(
            offer.dateAvailable?.let { TranslatedStrings.getString(R.string.general_from).format(DateFormatter.formatDateLabel(it)) },
            offer.dateExpiration?.let { TranslatedStrings.getString(R.string.general_to).format(DateFormatter.formatDateLabel(it)) }
        ).joinToString(" ")
        periodText.text = period
        periodText.setVisibilityState(period.isNotEmpty())
        details.setVisibilityState(sale.isShowDetail)
        // The listener is replaced on each bind, so it toggles the sale bound most recently.
        setOnClickListener {
            sale.isShowDetail = !sale.isShowDetail
            details.setVisibilityState(sale.isShowDetail)
        }
    }
}
