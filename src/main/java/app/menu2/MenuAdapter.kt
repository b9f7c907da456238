/*
 * Backs the side-menu RecyclerView. Each row's MenuTypeItem picks one of three holders: a theme
 * logo, social-network icons, or an ordinary row with title, icon and an optional basket sum. One
 * selected item, matched by equals, is marked activated. Taps on ordinary rows pass the row's type
 * to onItemClick.
 */
package app.menu2

import app.dialog.resolveColor
import app.dialog.infoCost
import app.dialog.costString
import app.dialog.accentColor
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.hide
import app.dialog.isWhole
import app.dialog.setTextStyle
import app.dialog.setVisibilityState
import app.dialog.show
import app.menu.list.SelectorDrawables
import app.prefs.SettingsPreferences
import app.ui.BackgroundDrawables
import app.viewbinding.HeaderLeftMenuBinding
import app.viewbinding.LeftMenuItemBinding
import app.viewbinding.ListItemAdditionalSocialsBinding
import com.foodsoul.data.dto.leftmenu.LeftMenuBasketItem
import com.foodsoul.data.dto.leftmenu.MenuItem
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import kz.FoodSoul.AtyrauHutorok.R

class MenuAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val items = mutableListOf<MenuItem>()
    /**
     * Matched by equals; setItems leaves it unchanged.
     */
    private var selectedItem: MenuItem? = null
    var onItemClick: ((MenuTypeItem) -> Unit)? = null
    /**
     * Null is ignored; the new index is itemCount - 1 after the add, so appending to 3 rows
     * notifies position 3.
     */
    fun addItem(item: MenuItem?) {
        item?.let {
            items.add(it)
            notifyItemInserted(itemCount - 1)
        }
    }
    /**
     * Refreshes the old and the new selection so that only the new row stays activated.
     */
    fun setSelectedItem(item: MenuItem?) {
        val before = selectedItem
        selectedItem = item
        refreshItem(before)
        refreshItem(selectedItem)
    }
    /**
     * Notifies only the first equal row; items not in the list are ignored.
     */
    fun refreshItem(item: MenuItem?) {
        if (item == null) return
        items.indexOf(item).takeIf { it >= 0 }?.let {
            items[it] = item
            notifyItemChanged(it)
        }
    }
    /**
     * Replaces all rows and redraws the whole list, without per-row animations.
     */
    fun setItems(items: List<MenuItem>) {
        this.items.run {
            clear()
            addAll(items)
            notifyDataSetChanged()
        }
    }
    /**
     * These numbers must match onCreateViewHolder, where any value other than 0 or 2 builds an
     * ordinary row.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            items[position].type == MenuTypeItem.HEADER -> 0  // Логотип
            items[position].type == MenuTypeItem.SOCIALS -> 2  // Соцсети
            else -> 1  // Обычные пункты меню
        }
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is MenuItemViewHolder -> {
                val item = items[position]
                holder.bind(items[position], selectedItem == item)
            }
            is LogoViewHolder -> holder.bindLogo()
            is SocialNetworksViewHolder -> holder.bindSocialNetworks()
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val binding = HeaderLeftMenuBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                LogoViewHolder(binding)
            }
            2 -> {
                val binding = ListItemAdditionalSocialsBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                SocialNetworksViewHolder(binding)
            }
            else -> {
                val binding = LeftMenuItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                MenuItemViewHolder(binding)
            }
        }
    }
    override fun getItemCount() = items.size
    /**
     * Hides the logo when the theme settings or their logo image are absent or empty.
     */
    inner class LogoViewHolder(private val binding: HeaderLeftMenuBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bindLogo() {
            val image = SettingsPreferences.getThemeSettings()?.logoImage
            if (image.isNullOrEmpty()) {
                binding.logotype.hide()
            } else {
                binding.logotype.show()
                binding.logotype.loadImage(image, false, scaleType = ImageView.ScaleType.CENTER_CROP)
            }
        }
    }
    inner class MenuItemViewHolder(private val binding: LeftMenuItemBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Backgrounds are set once per holder, not on each bind.
         */
        init {
            binding.root.background = SelectorDrawables.createBackground(binding.root.context)
            binding.sum.background = BackgroundDrawables.DialogBackground.createBackground(
                binding.root.context,
                binding.root.context.accentColor
            )
        }
        /**
         * Whole costs go through infoCost as an Int and others through costString, so 1500.0 shows
         * as 1500 while 99.5 keeps its fraction; the badge is hidden unless the cost is above
         * zero.
         */
        private fun bindBasketSum(item: LeftMenuBasketItem) {
            val cost: Double = item.cost
            binding.sum.setVisibilityState(cost > 0.0)
            val value = if (cost.isWhole()) cost.toInt() else -1
            val str = if (value == -1) {
                cost.costString()
            } else {
                value.infoCost()
            }
            binding.sum.text = str
        }
        fun bind(item: MenuItem, checked: Boolean) {
            binding.root.isActivated = checked
            // Set on every bind so that a recycled view reports the type of its current row.
            binding.root.setOnClickListener { onItemClick?.invoke(item.type) }
            binding.title.text = item.title
            binding.title.show()
            if (item.bold) {
                binding.title.setTextStyle(R.style.LeftMenuTextBold)
            } else {
                if (!item.bold) {
                    binding.title.setTextStyle(R.style.LeftMenuText)
                }
            }
            // Without a stored side-menu color no color is set here, so title and icon keep what
            // the style or an earlier bind gave them.
            val textColor = SettingsPreferences.getSideMenuTextColor()?.let {
                resolveColor(it, binding.root.context, R.attr.colorMainText)
            }
            textColor?.let {
                binding.title.setTextColor(it)
                binding.icon.setImageColor(it)
            }
            binding.icon.setImageResource(item.iconResId)
            binding.icon.show()
            // The badge is hidden for non-basket rows because a recycled view may still show one.
            when (item) {
                is LeftMenuBasketItem -> this.bindBasketSum(item)
                else -> binding.sum.hide()
            }
        }
    }
}
