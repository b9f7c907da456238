/*
 * Looks up districts by string id and turns a district into a map-icon LocationModel of type
 * DISTRICT.
 */
package app.locations

import com.foodsoul.data.dto.locations.District
import com.foodsoul.data.dto.locations.LocationModel
import com.foodsoul.data.dto.locations.LocationModelType
import kz.FoodSoul.AtyrauHutorok.R

/**
 * District lookups and conversion of districts to location models.
 */
object DistrictLocator {

    /**
     * Returns null when either argument is null or no district matches.
     */
    fun findDistrictById(id: String?, districts: List<District>?): District? {
        if (id == null || districts == null) return null
        // Compares the string form of each numeric id, so an id of 12 matches "12", and the first
        // match wins.
        return districts.find { "${it.id}" == id }
    }

    fun toLocationModel(district: District): LocationModel {
        return LocationModel(
            id = "${district.id}",
            type = LocationModelType.DISTRICT,
            icon = R.drawable.ic_map,
            name = district.name
        )
    }
}
