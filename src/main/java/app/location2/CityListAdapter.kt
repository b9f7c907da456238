/*
 * Turns a list of countries and a city-name filter into one flat RecyclerView list: each country's
 * title row is followed by its matching city rows. The list goes to an AsyncListDiffer, which
 * works out updates off the main thread. getItemViewType, onCreateViewHolder and onBindViewHolder
 * all read the differ's current list. Tapping a city row passes that city to the listener given at
 * construction. The RecyclerView reference is held only between attach and detach, and detaching
 * also clears anything pending on the main-thread Handler.
 */
package app.location2

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.ui.diff.DiffItem
import app.util.LocalizationKeys
import com.foodsoul.data.dto.locations.City
import com.foodsoul.data.dto.locations.Country
import com.foodsoul.presentation.base.view.IconImageView
import com.foodsoul.presentation.base.view.base.BaseTextView
import java.util.Locale
import kotlin.random.Random
import kz.FoodSoul.AtyrauHutorok.R

class CityListAdapter(
    private val context: Context,
    internal val listener: (City) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var recyclerView: RecyclerView? = null
    private val handler = Handler(Looper.getMainLooper())
    private val diffCallback = ItemDiffCallback()
    private val differ = AsyncListDiffer(this, diffCallback)

    private val currentItems
        get() = differ.currentList

    /**
     * Matching is a case-insensitive substring test using US-locale lowercasing. An empty filter
     * keeps every city, and null countries submit an empty list.
     */
    fun submitCountries(countries: List<Country>?, filter: String = "") {
        val items = mutableListOf<DiffItem>()

        // Item ids keep counting across countries, including every filtered city
        var itemIndex = 0
        countries?.forEach { country ->
            val typeCountry = TypeTitle(
                itemId = itemIndex,
                name = country.flag + " " + LocalizationKeys.localizedCountryName(country.name)
            )

            val typeCities = mutableListOf<DiffItem>()
            // City ids start right after the id given to this country's title.
            var cityIndex = itemIndex + 1

            val filteredCityList = country.cityList
                ?.filter { city -> city.name.lowercase(Locale.US).contains(filter.lowercase(Locale.US)) }
                .orEmpty()

            filteredCityList.forEach { city ->
                typeCities += TypeCity(cityIndex, city, filteredCityList.last() == city)
                cityIndex++
            }

            // A country with no matching city is left out completely, title included.
            if (typeCities.isNotEmpty()) {
                items += typeCountry
                items += typeCities
            }
            // The next country starts one past this country's last city id. For example, country A
            // with one match gets title 0 and city 1, and country B with no match uses up id 2.
            // Country C then gets title 3.
            itemIndex = cityIndex
        }

        // The list is swapped in asynchronously, so currentItems can still return the old list
        // until the diff is applied.
        differ.submitList(items)
    }

    override fun getItemViewType(position: Int): Int {
        val item = currentItems[position]
        // City rows use view type 2 and every other item uses 1. These numbers must stay in step
        // with the switch in onCreateViewHolder.
        return when (item) {
            is TypeCity -> 2
            else -> 1
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = currentItems[position]
        // The as? casts skip binding, rather than crash, when the holder type does not match the
        // item.
        when (item) {
            is TypeTitle -> (holder as? TitleViewHolder)?.bind(name = item.name)
            is TypeCity -> {
                (holder as? CityViewHolder)?.bind(
                    city = item.city,
                    icon = ContextCompat.getDrawable(context, R.drawable.ic_city),
                    isLast = item.isLast
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            2 -> {
                val view = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.item_location_list, parent, false)
                CityViewHolder(itemView = view)
            }
            else -> {
                val view = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.list_item_location_title, parent, false)
                TitleViewHolder(itemView = view)
            }
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
        // Passing null removes every callback and message still queued on this handler.
        handler.removeCallbacksAndMessages(null)
    }

    override fun getItemCount(): Int {
        return currentItems.size
    }

    /**
     * Items count as the same when their diffIds match, and their contents count as equal when
     * their hash values match.
     */
    private class ItemDiffCallback : DiffUtil.ItemCallback<DiffItem>() {

        override fun areItemsTheSame(oldItem: DiffItem, newItem: DiffItem): Boolean {
            return oldItem.diffId == newItem.diffId
        }

        override fun areContentsTheSame(oldItem: DiffItem, newItem: DiffItem): Boolean {
            return oldItem.hash == newItem.hash
        }
    }

    inner class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val titleView: TextView = itemView.findViewById(R.id.item_title_text)!!

        fun bind(name: String) {
            titleView.text = name
        }
    }

    inner class CityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val iconView: IconImageView = itemView.findViewById(R.id.item_location_icon)!!
        private val nameView: BaseTextView = itemView.findViewById(R.id.item_location_name)!!
        private val backgroundView: FrameLayout = itemView.findViewById(R.id.background_location_list)!!
        private val dividerView: View = itemView.findViewById(R.id.item_location_divider)!!

        /**
         * The click listener sits on the background view and is replaced on each bind, so a
         * recycled row reports the city bound last.
         */
        fun bind(city: City, icon: Drawable?, isLast: Boolean) {
            iconView.setImageDrawable(icon)
            nameView.text = city.name
            dividerView.isVisible = !isLast

            backgroundView.setOnClickListener { view ->
                listener(city)
            }
        }
    }

    data class TypeTitle(private val itemId: Int, val name: String) : DiffItem {

        override val diffId: Int
            get() = itemId

        /**
         * Each read returns a fresh random number, so two reads almost never agree, and matched
         * items are nearly always treated as changed and rebound.
         */
        override val hash
            get() = Random.nextInt()
    }

    data class TypeCity(private val itemId: Int, val city: City, val isLast: Boolean) : DiffItem {

        override val diffId: Int
            get() = itemId

        override val hash
            get() = Random.nextInt()
    }
}
