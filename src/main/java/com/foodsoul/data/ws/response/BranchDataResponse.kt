package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.foods.CategoryFood
import com.foodsoul.data.dto.foods.CategoryModifiers
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.foods.Label
import com.foodsoul.data.dto.foods.MenuFood
import com.foodsoul.data.dto.settings.RegionalSettings
import com.foodsoul.data.dto.specialOffers.SpecialOffer
import com.google.gson.annotations.SerializedName

// The selected branch's menu (categories, items, labels, modifiers), special offers and regional settings.
class BranchDataResponse : BaseResponse<Any>() {

    @SerializedName("categories")
    val categories: MutableList<CategoryFood>? = null

    /**
     * Private, so readers go through getItems, which drops unpublished items by default.
     */
    @SerializedName("items")
    private val items: List<Food>? = null

    @SerializedName("labels")
    val labels: List<Label>? = null

    @SerializedName("modifiers")
    val modifiers: List<CategoryModifiers>? = null

    @SerializedName("special_offers")
    val specialOffers: List<SpecialOffer>? = null

    @SerializedName("regional_settings")
    val regionalSettings: RegionalSettings? = null

    // Built from categories and items once the answer is loaded; not part of the cached answer
    @Transient
    var menuFood: MenuFood? = null

    /**
     * Null when the answer has no items; onlyPublished = false returns the list unfiltered.
     */
    fun getItems(onlyPublished: Boolean = true): List<Food>? {
        return if (onlyPublished) items?.filter { it.isPublished } else items
    }
}
