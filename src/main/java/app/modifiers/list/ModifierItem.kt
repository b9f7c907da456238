/*
 * Wraps one modifier and the category it belongs to as a row for a diffing list, identified by the
 * modifier's id. Equality and hashCode compare both category and modifier, but the diff content
 * hash changes on every read.
 */
package app.modifiers.list

import app.ui.diff.DiffItem
import com.foodsoul.data.dto.foods.CategoryModifiers
import com.foodsoul.data.dto.foods.Modifier
import kotlin.random.Random

class ModifierItem(
    val category: CategoryModifiers,
    val modifier: Modifier
) : DiffItem {

    /**
     * Rows from different categories that share a modifier id count as the same item when diffing.
     */
    override val diffId: Int
        get() = modifier.id

    // a fresh value on every read, so a modifier row is always rebound
    override val hash: Int
        get() = Random.nextInt()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ModifierItem) return false

        if (category != other.category) return false
        if (modifier != other.modifier) return false

        return true
    }

    override fun hashCode(): Int {
        var result = category.hashCode()
        result = 31 * result + modifier.hashCode()
        return result
    }

    override fun toString(): String {
        return "ModifierItem(categoryModifiers=$category, modifier=$modifier)"
    }
}
