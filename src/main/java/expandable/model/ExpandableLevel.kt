package expandable.model

// The depth of a row in the expandable menu: category group, category, dish
enum class ExpandableLevel {
    GRANDPARENT,
    PARENT,
    /**
     * The deepest level: no row nests below a CHILD.
     */
    CHILD
}
