package expandable.model

// Where a row stands in its group of same-level rows: it draws its rounded corners and dividers from this
enum class BindPayload {
    /**
     * A row with no same-level neighbours.
     */
    ALONE,
    FIRST,
    INSIDE,
    LAST
}
