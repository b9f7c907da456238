/*
 * Shows a vertical list of side-menu entries in three row kinds: a logo header, plain menu rows
 * and a social networks row. The view type comes from each entry's type, and the holder class
 * picked for it decides how the row is bound. The theme logo comes from stored theme settings, and
 * the header is hidden when no logo is set. Tapping a menu row passes that row's MenuTypeItem to
 * onItemClickListener.
 */
package app.additionalmenu

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.foodsoul.data.dto.leftmenu.MenuItem
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.presentation.base.view.base.BaseImageView
import app.dialog.hide
import app.dialog.setTextStyle
import app.dialog.setVisibilityState
import app.dialog.show
import app.menu2.SocialNetworksViewHolder
import app.prefs.SettingsPreferences
import app.viewbinding.AdditionalHeaderBinding
import app.viewbinding.ListItemAdditionalSocialsBinding
import kz.FoodSoul.AtyrauHutorok.R

class AdditionalMenuAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Read when a row is tapped, not when the row is created, so a listener set after rows exist
     * still gets clicks; while it is null, taps do nothing.
     */
    var onItemClickListener: ((MenuTypeItem) -> Unit)? = null

    private val items = ArrayList<MenuItem>()

    /**
     * Copies the given entries into the adapter's own list, so a later change to the caller's list
     * has no effect, then rebinds every row.
     */
    fun setItems(newItems: List<MenuItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    // 0 = logo header, 1 = menu item, 2 = social networks
    override fun getItemViewType(position: Int): Int {
        // Any type other than HEADER or SOCIALS, PHONE included, becomes a plain menu row.
        return when (items[position].type) {
            MenuTypeItem.HEADER -> 0
            MenuTypeItem.SOCIALS -> 2
            else -> 1
        }
    }

    /**
     * The numbers here must match getItemViewType, or a row gets the wrong layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val binding = AdditionalHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                LogoViewHolder(binding)
            }
            2 -> {
                val binding = ListItemAdditionalSocialsBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                SocialNetworksViewHolder(binding)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_additional_menu, parent, false)
                ItemViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Chooses by holder class rather than view type, and only ItemViewHolder reads the entry
        // at this position.
        when (holder) {
            is LogoViewHolder -> holder.bindLogo()
            is ItemViewHolder -> holder.bind(items[position])
            is SocialNetworksViewHolder -> holder.bindSocialNetworks()
        }
    }

    override fun getItemCount(): Int = items.size

    inner class LogoViewHolder(private val binding: AdditionalHeaderBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bindLogo() = with(binding) {
            val src = SettingsPreferences.getThemeSettings()?.logoImage
            // A logo that is null or empty hides the whole header container and leaves the row in
            // the list.
            if (src.isNullOrEmpty()) {
                container.hide()
            } else {
                container.show()
                logo.setImageSize(200, 75)
                logo.loadImage(src, false, scaleType = ImageView.ScaleType.CENTER_CROP)
            }
        }
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! makes creation fail at once if the layout lacks this id.
         */
        private val titleView: TextView = itemView.findViewById(R.id.additionalMenuTitle)!!
        private val iconView: BaseImageView = itemView.findViewById(R.id.additionalMenuIcon)!!
        private val arrowView: View = itemView.findViewById(R.id.additionalMenuArrow)!!

        /**
         * Kept so the click listener, set once in init, reports whichever entry the recycled view
         * shows now.
         */
        private var item: MenuItem? = null

        init {
            itemView.setOnClickListener {
                item?.let {
                    onItemClickListener?.invoke(it.type)
                }
            }
        }

        fun bind(item: MenuItem) {
            this.item = item
            titleView.text = item.title
            iconView.setImageResource(item.iconResId)
            // PHONE rows show no arrow, and every other row does.
            arrowView.setVisibilityState(item.type != MenuTypeItem.PHONE)
            if (item.bold) {
                titleView.setTextStyle(R.style.LeftMenuTextBold)
            } else if (!item.bold) {
                titleView.setTextStyle(R.style.LeftMenuText)
            }
        }
    }
}
