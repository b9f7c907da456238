/*
 * A modifier group parsed from JSON. Its setters are private, so outside code only reads the
 * fields, and clone builds an independent copy.
 */
package com.foodsoul.data.dto.foods

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A group of modifiers with its choice rules; [maximumCount] 0 means no limit. */
class CategoryModifiers : Serializable {

    @SerializedName("id")
    var id: Int = 0
        private set

    @SerializedName("name")
    var name: String = ""
        private set

    @SerializedName("modifiers")
    var modifiers: List<Modifier>? = null
        private set

    @SerializedName("select_type")
    var selectType: SelectType = SelectType.ALL_UNLIMITED
        private set

    @SerializedName("minimum_count")
    var minimumCount: Int = 0
        private set

    @SerializedName("maximum_count")
    var maximumCount: Int = 0
        private set

    @SerializedName("required")
    var isRequired: Boolean = false
        private set

    fun clone(): CategoryModifiers = CategoryModifiers().also {
        it.id = id
        it.name = name
        // Each modifier is cloned one by one, so counts chosen on the copy don't touch the
        // original. A null list stays null.
        it.modifiers = modifiers?.map { modifier -> modifier.clone() }
        it.selectType = selectType
        it.minimumCount = minimumCount
        it.maximumCount = maximumCount
        it.isRequired = isRequired
    }
}
