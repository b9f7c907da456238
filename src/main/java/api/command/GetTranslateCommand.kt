/*
 * Fetches translations through cacheApi, asking for file_id "30" along with the inherited
 * timestamp.
 */
package api.command

import com.foodsoul.data.ws.response.TranslateResponse
import com.google.gson.JsonObject
import java.util.Locale

internal class GetTranslateCommand : BaseCommand<TranslateResponse>(TranslateResponse::class.java) {
    override fun execute(): TranslateResponse {
        val requestParams = JsonObject().apply {
            addProperty("file_id", "30")
            addProperty("timestamp", timestamp)
        }
        return cacheApi.getTranslations(requestParams).execute()
            .body()!!
    }

    /**
     * The key is only the device language, so "en" shares one entry across chains and cities,
     * unlike keys built from cacheKeyPrefix.
     */
    override val cacheKey: String
        get() = Locale.getDefault().language

}
