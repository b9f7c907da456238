/*
 * A menu dish parsed from JSON that also tracks the user's current choice: which parameter is
 * selected and how many pieces. chosenParameter resolves the selection from
 * chosenParameterPosition, falling back to the first parameter or a new empty one. Its setter
 * replaces or appends a parameter by parameter id. The piece count is stored on the chosen
 * parameter's itemCount, so changing the selection changes which count parameterCount reads. Deep
 * copies and parcels both go through Java serialization of the whole object.
 */
package com.foodsoul.data.dto.foods

import android.os.Parcel
import android.os.Parcelable
import com.foodsoul.data.dto.cart.CartItemBonuses
import com.foodsoul.data.dto.cart.CartSettings
import com.google.gson.annotations.SerializedName
import expandable.model.ExpandableChild
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/** A dish of the menu with its parameters; [parameterCount] is how many of the chosen parameter are taken. */
class Food : ExpandableChild, Parcelable, Serializable {

    @SerializedName("id")
    val id: Int = 0

    @SerializedName("category_id")
    val categoryId: Int = 0

    @SerializedName("name")
    val name: String = ""

    @SerializedName("description")
    val description: String? = null

    @SerializedName("image")
    val image: FoodImage? = null

    @SerializedName("options")
    val options: FoodOptions? = null

    @SerializedName("cart_settings")
    val cartSettings: CartSettings? = null

    @SerializedName("bonuses")
    val bonuses: CartItemBonuses? = null

    @SerializedName("popular_sort")
    val popularSort: Int = 0

    @SerializedName("published")
    val isPublished: Boolean = true

    /** Shown in the menu but not for sale. */
    @SerializedName("only_informing")
    val isOnlyInforming: Boolean = false

    @SerializedName("labels_id")
    private val labelsId: List<Number>? = null

    @SerializedName("parameters")
    var parameters: List<FoodParameter>? = null
        private set

    /** Position in the branch's list of foods. */
    @SerializedName("index")
    var index: Int = 0

    @SerializedName("chosen_parameter_position")
    var chosenParameterPosition: Int = 0

    /** How many pieces are taken on the modifiers screen. */
    @SerializedName("modifier_count")
    var modifierCount: Int = 1

    @SerializedName("labels")
    private val labels: MutableList<Label> = ArrayList()

    override val uniqueParameter: Int
        get() = id

    var chosenParameter: FoodParameter
        get() {
            val list = parameters ?: emptyList()
            // A position out of range falls back to the first parameter; for example, position 3
            // with two parameters yields the first. With no parameters at all, a new empty one is
            // created and stored as the only parameter, so reading this getter can change
            // parameters.
            val parameter = list.getOrNull(chosenParameterPosition) ?: list.firstOrNull()
                ?: FoodParameter().also { parameters = listOf(it) }
            // The food's name is written onto the returned parameter each time it is read.
            parameter.foodName = name
            return parameter
        }
        set(value) {
            val list = parameters?.toMutableList() ?: mutableListOf()
            // Matches by parameterId. With parameters [id 1, id 2], setting one with id 2 replaces
            // index 1 and selects it, while a new id 3 is appended and index 2 is selected. The
            // result is stored as a new list.
            val position = list.indexOfFirst { it.parameterId == value.parameterId }
            if (position >= 0) {
                list[position] = value
                chosenParameterPosition = position
            } else {
                list.add(value)
                chosenParameterPosition = list.lastIndex
            }
            parameters = list
        }

    val chosenParameterId: Int
        get() = chosenParameter.parameterId

    /**
     * Reads and writes itemCount on the chosen parameter, so on a food without parameters it first
     * creates one through the chosenParameter getter.
     */
    var parameterCount: Int
        get() = chosenParameter.itemCount
        set(value) {
            chosenParameter.itemCount = value
        }

    val isHasMoreOneParameters: Boolean
        get() = (parameters?.size ?: 0) > 1

    val isChosenParameterWithModifiers: Boolean
        get() = chosenParameter.isHaveModifiers

    fun incParameterCount() {
        // Stops at MAX_COUNT, so 99 stays 99; decParameterCount stops at 0.
        if (parameterCount < MAX_COUNT) parameterCount++
    }

    fun decParameterCount() {
        if (parameterCount > 0) parameterCount--
    }

    fun clearParameterCount() {
        // Resets the count on every parameter, not only the chosen one. A null list does nothing.
        parameters?.forEach { it.itemCount = 0 }
    }

    fun getLabels(): MutableList<Label> = labels

    fun getLabelsId(): List<Number>? = labelsId

    /** A deep copy. */
    fun clone(): Food {
        // Writes the whole object graph to bytes and reads it back, so nested objects are copied
        // rather than shared.
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).use { out -> out.writeObject(this) } }
        return ObjectInputStream(ByteArrayInputStream(bytes.toByteArray())).use { it.readObject() as Food }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The parcel holds the serialized object, and createFromParcel casts it back to Food.
        dest.writeSerializable(this)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Food> {
        private const val MAX_COUNT = 99

        override fun createFromParcel(source: Parcel): Food = source.readSerializable() as Food

        override fun newArray(size: Int): Array<Food?> = arrayOfNulls(size)
    }
}
