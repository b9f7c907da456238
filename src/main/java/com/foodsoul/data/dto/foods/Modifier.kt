/*
 * A dish addition read by Gson that also carries nutrition values from Macros. Its chosen count is
 * raised by incCount, lowered by decCount and reset by clearCount. getCalculatedPrice gives the
 * unit cost after percent offers.
 */
package com.foodsoul.data.dto.foods

import com.foodsoul.data.dto.cart.CartSpecialOfferType
import com.google.gson.annotations.SerializedName

/** An addition to a dish (extra cheese ...), chosen [count] times. */
class Modifier : Macros() {

    @SerializedName("id")
    var id: Int = 0
        private set

    @SerializedName("name")
    var name: String = ""
        private set

    @SerializedName("cost")
    var cost: Double = 0.0
        private set

    @SerializedName("count")
    var itemCount: Int = 0

    val count: Int
        get() = itemCount

    fun incCount() {
        itemCount++
    }

    fun decCount() {
        if (itemCount > 0) itemCount--
    }

    fun clearCount() {
        itemCount = 0
    }

    /**
     * Compares by id only; name, cost and count are ignored.
     */
    fun sameWithModifier(modifier: Modifier): Boolean = id == modifier.id

    /** Price of one, less the percent discounts the [parameter] shows as an old price (unless [oldCost]). */
    fun getCalculatedPrice(parameter: FoodParameter, oldCost: Boolean = false): Double {
        if (oldCost) return cost
        val percent = parameter.specialOffers
            .filter { it.showInOldPrice && it.type == CartSpecialOfferType.DISCOUNT_PERCENT }
            .sumOf { it.discountAmount }
        // Percents are added before they are applied. Offers of 10 and 5 give 15, so a cost of 200
        // becomes 200 - 30 = 170. Offers not shown in the old price, or not of percent type, are
        // left out.
        return cost - cost * percent / 100
    }

    /**
     * Copies id, name, cost, count and nutrition, so the copy's count can change without touching
     * this one.
     */
    fun clone(): Modifier = Modifier().also {
        it.id = id
        it.name = name
        it.cost = cost
        it.itemCount = itemCount
        it.setParams(proteins, fats, carbohydrates, calories)
    }
}
