/*
 * Holds calories and macronutrient values as strings, filled by Gson from JSON or in one call to
 * setParams. ifMacros reports whether any of them parses to a positive number, so "0", text or
 * null all count as absent.
 */
package com.foodsoul.data.dto.foods

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Energy value: calories and grams of proteins, fats and carbohydrates, as decimal strings. */
open class Macros : Serializable {

    /**
     * The setters are private, so values change only through deserialization or setParams.
     */
    @SerializedName("calories")
    var calories: String? = null
        private set

    @SerializedName("proteins")
    var proteins: String? = null
        private set

    @SerializedName("fats")
    var fats: String? = null
        private set

    @SerializedName("carbohydrates")
    var carbohydrates: String? = null
        private set

    /**
     * The arguments come in a different order from the fields: proteins, fats, carbohydrates, then
     * calories.
     */
    fun setParams(proteins: String?, fats: String?, carbohydrates: String?, calories: String?) {
        this.proteins = proteins
        this.fats = fats
        this.carbohydrates = carbohydrates
        this.calories = calories
    }

    /** Whether any value is given. */
    fun ifMacros(): Boolean =
        listOf(calories, proteins, fats, carbohydrates).any { (it?.toDoubleOrNull() ?: 0.0) > 0.0 }
}
