/*
 * A toolbar item showing a city icon and the city name, which is read once from LocationPrefs when
 * the view is built, while setColor tints icon and text together.
 */
package app.toolbar

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

import com.foodsoul.presentation.base.view.base.BaseTextView

import kz.FoodSoul.AtyrauHutorok.R

import app.dialog.bindChildView
import app.prefs.LocationPrefs

class CityToolbarItem @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseToolbarItem(context, attrs, defStyleAttr) {
    private val cityIcon: ImageView by bindChildView(R.id.toolbarCityIcon)
    private val cityText: BaseTextView by bindChildView(R.id.toolbarCityText)

    init {
        inflate(context, R.layout.toolbar_item_city, this)
        // The name is set only here, so a later change of city shows only in a newly built item.
        val city = LocationPrefs.instance.getCity()
        // With no saved city the label is left empty.
        cityText.text = city?.name ?: ""
    }

    override fun setColor(color: Int) {
        cityIcon.setColorFilter(color)
        cityText.setTextColor(color)
    }
}
