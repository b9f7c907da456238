/*
 * Fetches the favourite items and builds a cache key from branchId and cacheKeyPrefix, so each
 * branch gets its own key.
 */
package api.command

import com.foodsoul.data.ws.response.FavoriteResponse

class GetFavoriteItemsCommand :
    BaseCommand<FavoriteResponse>(FavoriteResponse::class.java) {

    override fun execute(): FavoriteResponse {
        return api.getFavoriteItems().execute().body()!!
    }

    override val cacheKey: String? get() {
        return "getFavoriteItems_$branchId$cacheKeyPrefix"
    }
}
