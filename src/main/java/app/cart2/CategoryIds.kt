/*
 * Holds three fixed integer ids behind getters, which MenuBuilder uses to tag and recognise its
 * system categories.
 */
package app.cart2

/**
 * Специальные идентификаторы для системных категорий
 *
 */
object CategoryIds {

    fun getFavoritesId() = favoritesId

    fun getRecommendedId() = recommendedId

    fun getPopularId() = popularId

    private val recommendedId = 1437916763
    private val popularId = -393940263
    private val favoritesId = -1785238953
}
