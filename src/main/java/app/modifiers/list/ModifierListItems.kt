package app.modifiers.list

import app.ui.diff.DiffItem
import com.foodsoul.data.dto.foods.CategoryModifiers
import kotlin.random.Random

// The rows of the modifiers list besides ModifierItem; each row kind has its own range of diff ids

/** The dish header; while [isExpanded] (the header is counting pieces itself) it is not rebound. */
class FoodItem(private val type: Int, private val isExpanded: Boolean) : DiffItem {
    /**
     * The class name keeps equal types of different row kinds apart.
     */
    override val diffId: Int
        get() = FoodItem::class.java.name.hashCode() * 31 + type

    /**
     * A fresh random hash makes the row differ on every diff, so a collapsed header is rebound
     * each time.
     */
    override val hash: Int
        get() = if (isExpanded) type else Random.nextInt()
}

/** The title of a modifier group. */
class CategoryItem(val categoryModifiers: CategoryModifiers) : DiffItem {
    override val diffId: Int
        get() = CategoryItem::class.java.name.hashCode() * 31 + categoryModifiers.id

    /**
     * Only the name is compared, so a group whose other fields change keeps its row as drawn.
     */
    override val hash: Int
        get() = categoryModifiers.name.hashCode()
}

/** The spacer shown when the dish has no modifiers. */
class EmptyItem(private val type: Int) : DiffItem {
    override val diffId: Int
        get() = EmptyItem::class.java.name.hashCode() * 31 + type

    /**
     * The type is also in the diff id, so an existing row's hash never changes and it is never
     * rebound.
     */
    override val hash: Int
        get() = type
}

/** The "energy value" title above the macros. */
class EnergyTitleItem(private val type: Int) : DiffItem {
    override val diffId: Int
        get() = EnergyTitleItem::class.java.name.hashCode() * 31 + type

    override val hash: Int
        get() = type
}

/** The macros of the dish with the chosen modifiers; always rebound, as they follow every choice. */
class MacrosItem(private val type: Int) : DiffItem {
    override val diffId: Int
        get() = MacrosItem::class.java.name.hashCode() * 31 + type

    override val hash: Int
        get() = Random.nextInt()
}

/** The note on how modifiers are counted (once per piece or once per line). */
class MultiplierItem(private val type: Int) : DiffItem {
    override val diffId: Int
        get() = MultiplierItem::class.java.name.hashCode() * 31 + type

    override val hash: Int
        get() = type
}
