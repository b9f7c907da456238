/*
 * Sends the caller's JSON body to update favourites and returns the reply unchanged; a null body
 * throws NullPointerException.
 */
package api.command

import com.foodsoul.data.ws.response.UpdateFavoriteResponse
import com.google.gson.JsonObject

class UpdateFavoriteCommand(
    private val body: JsonObject
) : BaseCommand<UpdateFavoriteResponse>(UpdateFavoriteResponse::class.java) {

    override fun execute(): UpdateFavoriteResponse {
        return api.updateFavorite(body).execute().body()!!
    }
}
