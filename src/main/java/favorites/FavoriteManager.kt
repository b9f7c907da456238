/*
 * Declares favorite-id operations: add, remove, query, change listener, clearing and an immediate
 * sync.
 */
package favorites

interface FavoriteManager {

    fun clear()

    fun removeFavorite(id: Int): Boolean

    fun setChangeListener(listener: (() -> Unit)?)

    fun isFavorite(id: Int): Boolean

    fun getFavoriteIds(): List<Int>

    fun addFavorite(id: Int): Boolean

    fun syncNow()
}
