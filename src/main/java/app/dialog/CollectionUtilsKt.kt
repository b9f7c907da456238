/*
 * Collection helpers for adding absent items, dropping map entries by key prefix, and
 * null-tolerant emptiness checks.
 */
package app.dialog

fun <T> MutableCollection<T>.addMissing(items : List<T>, onlyMissing : Boolean) {
    if (onlyMissing) {
        if (!containsAll(items)) {
            // Items are tested against the receiver before any are added, so [a,b,b] added to [a]
            // adds both b entries.
            addAll(items.filterNot { contains(it) })
        }
    } else if (!onlyMissing) {
        addAll(items)
    }
}

fun <V> MutableMap<String, V>.removeKeysWithPrefix(keyStart : String) {
    keys.filter {
        it.startsWith(keyStart)
    }.forEach { remove(it) }
}

val Collection<*>?.isNotEmpty : Boolean
    get() = !isNullOrEmpty

val Collection<*>?.isNullOrEmpty : Boolean
    get() = this == null || isEmpty()
