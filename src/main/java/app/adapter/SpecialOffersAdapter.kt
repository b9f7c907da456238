/*
 * Lists special offers in a non-selectable RecyclerView, where each row shows an offer's web image
 * and name and reports taps through onItemClick. On bind, a holder stores its offer and sizes its
 * row from the screen width, orientation and item count. It then posts the image load, asking it
 * to fit whenever the width or orientation changed since the previous bind. Whether the title
 * shows is read from SettingsPreferences on every bind.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.getScreenWidth
import app.dialog.isPortrait
import app.dialog.setViewWidth
import app.dialog.setVisibilityState
import app.prefs.SettingsPreferences
import com.foodsoul.data.dto.specialOffers.SpecialOffer
import com.foodsoul.presentation.base.view.WebImageView
import com.foodsoul.presentation.base.view.base.BaseTextView
import kotlin.math.roundToInt
import kz.FoodSoul.AtyrauHutorok.R
import app.base.BaseListAdapter

class SpecialOffersAdapter : BaseListAdapter<SpecialOffer, SpecialOffersAdapter.SpecialOfferViewHolder>() {

    init {
        setSelectable(false)
    }

    /**
     * Set by the owner to receive the tapped offer; while it is null, taps are ignored.
     */
    var onItemClick: ((SpecialOffer) -> Unit)? = null

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): SpecialOfferViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.list_item_special_offer, parent, false)
        return SpecialOfferViewHolder(view)
    }

    override fun onBindItemViewHolder(holder: SpecialOfferViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    inner class SpecialOfferViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val imageView: WebImageView = itemView.findViewById<WebImageView>(R.id.specialOfferImage)!!
        private val nameView: BaseTextView = itemView.findViewById<BaseTextView>(R.id.specialOfferName)!!

        /**
         * Orientation seen at the previous bind, compared in updateLayoutWidth to detect a
         * rotation.
         */
        private var orientation = itemView.context.resources.configuration.orientation
        private var offer: SpecialOffer? = null

        init {
            itemView.setOnClickListener { view ->
                onItemClicked(this, this@SpecialOffersAdapter, view)
            }
            imageView.configureImage(25, 10)
        }

        private fun onItemClicked(holder: SpecialOfferViewHolder, adapter: SpecialOffersAdapter, view: View) {
            // A row tapped before its first bind has no offer and does nothing.
            val clickedOffer = holder.offer ?: return
            adapter.onItemClick?.invoke(clickedOffer)
        }

        private fun updateLayoutWidth(offer: SpecialOffer) {
            val singleOffer = itemCount == 1
            val context = itemView.context
            val baseWidth = context.getScreenWidth()
            // In portrait a lone offer fills the parent, and otherwise each row gets 80% of the
            // screen width, so 1080 px gives 864. In landscape it is 40% whatever the count, so
            // 432 px.
            val newWidth = if (context.isPortrait()) {
                if (singleOffer) ViewGroup.LayoutParams.MATCH_PARENT else (baseWidth * .8).roundToInt()
            } else {
                (baseWidth * .4).roundToInt()
            }
            // Missing layoutParams count as width 0, so the first bind sets the width;
            // MATCH_PARENT is -1, so it also differs from 0.
            val widthChanged = if ((itemView.layoutParams?.width ?: 0) != newWidth) {
                itemView.setViewWidth(newWidth)
                true
            } else {
                false
            }
            val orientation = itemView.context.resources.configuration.orientation
            val orientationChanged = if (orientation != this.orientation) {
                this.orientation = orientation
                true
            } else {
                false
            }

            // Posting runs the load after the new width has been laid out; fit is true only when
            // something changed.
            val force = orientationChanged || widthChanged
            itemView.post { loadImage(offer, force) }
        }

        private fun loadImage(offer: SpecialOffer, fit: Boolean) {
            imageView.loadImage(offer.image, enableCache = true, scaleType = ImageView.ScaleType.CENTER_CROP, fit = fit)
        }

        fun bind(item: SpecialOffer) {
            offer = item

            updateLayoutWidth(offer!!)

            nameView.text = item.name
            // Read on every bind, so a changed setting shows once rows rebind.
            nameView.setVisibilityState(SettingsPreferences.isShowOffersTitleMenu())
        }

    }
}
