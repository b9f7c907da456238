/*
 * Picks the drawable shown for a bonus entry from its BonusType, with order bonuses taking their
 * icon from the activity field instead.
 */
package app.cart

import androidx.annotation.DrawableRes
import app.dialog.ActivityFieldNames
import com.foodsoul.data.dto.ActivityField
import com.foodsoul.data.dto.bonuses.BonusType
import kz.FoodSoul.AtyrauHutorok.R

/**
 * Maps [BonusType] to drawable resource id.
 */
object BonusIconProvider {

    @DrawableRes
    fun getIconRes(type: BonusType?, activityField: ActivityField): Int =
        when (type) {
            BonusType.BIRTHDAY -> R.drawable.ic_birthday
            // Only this branch uses activityField; a null or unlisted type falls through to the
            // handshake icon.
            BonusType.ORDER -> ActivityFieldNames.getIconRes(activityField)
            BonusType.FEEDBACK -> R.drawable.ic_comment
            BonusType.PROMO_CODE -> R.drawable.ic_promo_code
            BonusType.REGISTRATION -> R.drawable.ic_registration
            BonusType.GIFT -> R.drawable.ic_giftbox
            else -> R.drawable.ic_handshake
        }
}
