package com.foodsoul.data.dto.foods

import com.google.gson.annotations.SerializedName
import expandable.model.ExpandableGrandParent
import expandable.model.ExpandableParent
import java.io.Serializable

/**
 * A menu category; a top-level one ([isNotExistsParent]) holds subcategories. The app's own
 * categories (recommended, popular, favourites) have a negative [parentId] and are [isCustom].
 */
class CategoryFood(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("parent_id")
    val parentId: Int = 0,
    @SerializedName("category_sort")
    val categorySort: Int = 0,
    @SerializedName("name")
    val name: String = "",
    @SerializedName("rus_name")
    val rusName: String? = null,
    @SerializedName("degree")
    val degree: Int? = null,
    @SerializedName("published")
    val published: Boolean = true,
    @SerializedName("selected")
    val selected: Boolean = false
) : ExpandableParent<Food>, ExpandableGrandParent<CategoryFood, Food>, Serializable {

    /** Position in the branch's list of categories. */
    @SerializedName("index")
    var index: Int = 0

    /**
     * Both lists are null until filled, and null is not the same as empty.
     */
    @SerializedName("foods")
    var foods: MutableList<Food>? = null

    @SerializedName("sub_categories")
    var subCategories: MutableList<CategoryFood>? = null

    /**
     * Zero or negative means top level, which includes the app's own categories.
     */
    val isNotExistsParent: Boolean
        get() = parentId <= 0

    override val uniqueParameter: Int
        get() = id

    override val childList: List<Food>?
        get() = foods

    override val parentList: List<CategoryFood>?
        get() = subCategories

    /**
     * Only a negative parent makes a category custom; 0 is a top-level branch category.
     */
    override val isCustom: Boolean
        get() = parentId < 0

    /**
     * The same as isCustom under another name.
     */
    val customCategory: Boolean
        get() = isCustom
}
