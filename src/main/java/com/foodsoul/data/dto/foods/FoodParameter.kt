package com.foodsoul.data.dto.foods

import com.foodsoul.data.dto.cart.CartSpecialOffer
import com.foodsoul.data.dto.cart.CartSpecialOfferType
import com.google.gson.annotations.SerializedName

/** One way to order a food (size, weight ...) with its price, modifiers and applied discounts. */
class FoodParameter : Macros() {

    @SerializedName("parameter_id")
    var parameterId: Int = 0
        /**
         * Private setters: only Gson and clone() write these fields.
         */
        private set

    @SerializedName("vendor_code")
    var vendorCode: String? = null
        private set

    @SerializedName("description")
    var description: String? = null
        private set

    @SerializedName("cost")
    var cost: Double = 0.0
        private set

    /** Bonuses accrued for one piece; 0 when the general percent applies. */
    @SerializedName("bonuses")
    var bonuses: Double = 0.0
        private set

    @SerializedName("modifiers_groups_id")
    var modifiersGroupsId: List<Int>? = null
        private set

    /** Name of the food this parameter belongs to, set when the parameter is chosen. */
    @SerializedName("food_name")
    var foodName: String? = null

    /**
     * Writable for the cart, while count is its read-only view.
     */
    @SerializedName("count")
    var itemCount: Int = 0

    @SerializedName("category_modifiers")
    var categoryModifiers: List<CategoryModifiers> = emptyList()

    /**
     * Changed only through addSpecialOffers and clearItemOffers; exposed read-only as
     * specialOffers.
     */
    @SerializedName("special_offers")
    private var offers: MutableList<CartSpecialOffer> = ArrayList()

    val count: Int
        get() = itemCount

    val specialOffers: List<CartSpecialOffer>
        get() = offers

    /**
     * Blank parts are dropped, e.g. "Pizza" and "30 cm" give "Pizza 30 cm"; empty when both are
     * missing.
     */
    val descriptionWithFood: String
        get() = listOfNotNull(foodName, description).filter { it.isNotBlank() }.joinToString(" ")

    /** The description followed by the chosen modifiers. */
    val fullDescription: String
        get() = (listOfNotNull(description?.takeIf { it.isNotBlank() }) + chosenModifiers().map { modifier ->
            if (modifier.count > 1) "${modifier.name} x${modifier.count}" else modifier.name
        }).joinToString(", ")

    /** Number of chosen modifiers. */
    val modifiersCount: Int
        get() = categoryModifiers.sumOf { category -> category.modifiers?.sumOf { it.count } ?: 0 }

    /**
     * True when either the group ids or the loaded category modifiers are present.
     */
    val isHaveModifiers: Boolean
        get() = !modifiersGroupsId.isNullOrEmpty() || categoryModifiers.isNotEmpty()

    /**
     * A category forces a choice when it is required or has a minimum count above zero.
     */
    val isRequiredModifiers: Boolean
        get() = categoryModifiers.any { it.isRequired || it.minimumCount > 0 }

    /** Same parameter with the same modifiers chosen as many times. */
    fun sameWithParameter(parameter: FoodParameter): Boolean =
        parameterId == parameter.parameterId && chosenModifierCounts() == parameter.chosenModifierCounts()

    /**
     * Resets the counts only; the categories and their modifier lists stay.
     */
    fun clearModifiers() {
        categoryModifiers.forEach { category -> category.modifiers?.forEach { it.clearCount() } }
    }

    fun addSpecialOffers(offer: CartSpecialOffer) {
        offers.add(offer)
    }

    fun clearItemOffers() {
        offers.clear()
    }

    /** Price of one piece; without [oldCost] the discounts shown as an old price are taken off. */
    fun getCalculatedPrice(oldCost: Boolean): Double {
        if (oldCost) return cost
        var price = cost
        // Percent offers are taken from the base cost, not compounded. For example, cost 200 with
        // 10% and fixed 30 gives 200 - 20 - 30 = 150.
        offers.filter { it.showInOldPrice }.forEach { offer ->
            price -= when (offer.type) {
                CartSpecialOfferType.DISCOUNT_PERCENT -> cost * offer.discountAmount / 100
                CartSpecialOfferType.DISCOUNT_FIXED -> offer.discountAmount
            }
        }
        // Large fixed discounts can exceed the cost, so the price is clamped at zero.
        return if (price < 0) 0.0 else price
    }

    /**
     * Price of [count] pieces; the chosen modifiers are added when [withModifiers], once or, with
     * [modifiersMultiplier], once per piece.
     */
    fun getCalculatedPriceFull(
        count: Int,
        withModifiers: Boolean,
        oldCost: Boolean,
        modifiersMultiplier: Boolean
    ): Double {
        // For example, cost 100, count 3, and one modifier of 20 chosen twice: items 300 and
        // modifiers 40. This gives 420 with modifiersMultiplier and 340 without.
        val itemsPrice = getCalculatedPrice(oldCost) * count
        if (!withModifiers) return itemsPrice
        // Modifiers lose only the percent offers (Modifier.getCalculatedPrice); fixed offers apply
        // to the food price alone.
        val modifiersPrice = chosenModifiers().sumOf { it.count * it.getCalculatedPrice(this, oldCost) }
        return itemsPrice + modifiersPrice * (if (modifiersMultiplier) count else 1)
    }

    fun clone(): FoodParameter = FoodParameter().also {
        it.parameterId = parameterId
        it.vendorCode = vendorCode
        it.description = description
        it.cost = cost
        it.bonuses = bonuses
        // The same list instance is shared with the original.
        it.modifiersGroupsId = modifiersGroupsId
        it.foodName = foodName
        it.itemCount = itemCount
        it.categoryModifiers = categoryModifiers.map { category -> category.clone() }
        // A new list, so offers added to or cleared on the clone leave the original's list
        // unchanged.
        it.offers = ArrayList(offers)
        it.setParams(proteins, fats, carbohydrates, calories)
    }

    /**
     * Modifiers with count 0 are left out, so unchosen ones never affect price, description or
     * comparison.
     */
    private fun chosenModifiers(): List<Modifier> =
        categoryModifiers.flatMap { it.modifiers ?: emptyList() }.filter { it.count > 0 }

    /**
     * Keyed by modifier id, so modifier order does not matter; an id appearing twice keeps its
     * last count.
     */
    private fun chosenModifierCounts(): Map<Int, Int> = chosenModifiers().associate { it.id to it.count }
}
