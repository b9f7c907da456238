/*
 * Sizes an ImageView to fit a drawable. It looks up the drawable's entry name, picks a fixed width
 * and height for it, and caps each side at maxIconWidth. It then converts the sides to pixels and
 * writes them, plus the view's padding, into the view's layout params. Names not in the table get
 * 18 by 18.
 */
package app.model

import android.widget.ImageView
import androidx.annotation.DrawableRes
import app.dialog.ResourceStrings
import app.dialog.dpToPxInt
import com.foodsoul.domain.App
import kz.FoodSoul.AtyrauHutorok.R

object IconSizer {
    /**
     * This is read once, when the object is first used, and IconSize compares it against the raw
     * dp arguments before conversion.
     */
    val maxIconWidth = ResourceStrings.getDimen(R.dimen.max_icon_width)

    class IconSize(widthDp: Int, heightDp: Int) {
        val height: Int
        val width: Int

        init {
            val context = App.instance
            // Each side is capped on its own, so the aspect ratio can change: if maxIconWidth were
            // 20, IconSize(24, 17) would become 20 by 17 before conversion to pixels.
            height = context.dpToPxInt(if (heightDp > maxIconWidth) maxIconWidth else heightDp)
            width = context.dpToPxInt(if (widthDp > maxIconWidth) maxIconWidth else widthDp)
        }
    }

    fun applyIconSize(view: ImageView, @DrawableRes iconRes: Int) {
        // 0 is the no-resource id, and getResourceName would throw for it, so the view is left
        // untouched.
        if (iconRes == 0) return
        val context = App.instance
        val resourceName = context.resources.getResourceName(iconRes)
        // getResourceName returns package:type/entry, so index 1 is the entry:
        // pkg:drawable/ic_email gives ic_email, which maps to 18 by 15.
        val simpleName = resourceName.split("/")[1]
        
        // The icon's size by its resource name
        val size = when (simpleName) {
            "ic_house_tree" -> IconSize(22, 22)
            "ic_calendar" -> IconSize(17, 17)
            "ic_filled_flower" -> IconSize(20, 21)
            "ic_telephone" -> IconSize(16, 16)
            "ic_discount" -> IconSize(21, 21)
            "ic_prepayment_vertical" -> IconSize(14, 22)
            "ic_credit_card" -> IconSize(18, 13)
            "ic_filled_food_and_drink" -> IconSize(20, 15)
            "ic_email" -> IconSize(18, 15)
            "ic_floor" -> IconSize(15, 16)
            "ic_hotel" -> IconSize(14, 20)
            "ic_house" -> IconSize(18, 18)
            "ic_map" -> IconSize(20, 17)
            "ic_party" -> IconSize(22, 22)
            "ic_postcard" -> IconSize(24, 17)
            "ic_filled_other" -> IconSize(18, 18)
            "ic_birthday" -> IconSize(22, 22)
            "ic_apartment" -> IconSize(14, 18)
            "ic_vacancy_education" -> IconSize(22, 22)
            "ic_delete_basket" -> IconSize(14, 20)
            "ic_heterosexual_symbols" -> IconSize(20, 20)
            "ic_footprint" -> IconSize(15, 20)
            "ic_app_filled" -> IconSize(16, 16)
            "ic_cancel" -> IconSize(16, 16)
            "ic_change" -> IconSize(14, 23)
            "ic_comment" -> IconSize(19, 18)
            "ic_country" -> IconSize(20, 21)
            "ic_family" -> IconSize(21, 19)
            "ic_mappin" -> IconSize(15, 19)
            "ic_number" -> IconSize(18, 17)
            "ic_bell" -> IconSize(14, 17)
            "ic_case" -> IconSize(18, 16)
            "ic_city" -> IconSize(17, 21)
            "ic_code" -> IconSize(18, 19)
            "ic_name" -> IconSize(23, 12)
            "ic_person" -> IconSize(17, 19)
            "ic_handshake" -> IconSize(20, 20)
            "ic_payment_method" -> IconSize(20, 18)
            "ic_wallet" -> IconSize(19, 18)
            else -> IconSize(18, 18)
        }

        // Without layout params the size is computed but never applied. Padding is added so that
        // the drawable area itself matches the chosen size.
        val params = view.layoutParams ?: return
        params.height = size.height + view.paddingTop + view.paddingBottom
        params.width = size.width + view.paddingStart + view.paddingEnd
        view.requestLayout()
    }
}
