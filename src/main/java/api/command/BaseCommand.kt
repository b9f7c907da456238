/*
 * Base for request commands: each builds a JSON body, calls a service obtained from ApiProvider
 * and returns the parsed response body. Location values come from LocationPrefs on every read, so
 * commands pick up changes made there without being recreated.
 */
package api.command

import com.foodsoul.data.ws.response.BaseResponse
import network.ApiProvider
import network.ApiService
import app.prefs.LocationPrefs
import java.util.Locale

abstract class BaseCommand<T : BaseResponse<*>>(
    override val resultClass: Class<T>,
    timestamp: Long = 0
) : Command<T> {

    /**
     * Only updateTimestamp can change this after construction; the commands that send a
     * "timestamp" field read it here when execute runs.
     */
    var timestamp: Long = timestamp
        private set

    protected val api: ApiService
        get() = ApiProvider.services.api()

    protected val cacheApi: ApiService
        get() = ApiProvider.services.cacheApi()

    /**
     * Example: chain 5, language "en" and city 7 give "_chainId_5_language_en_cityId_7".
     */
    protected val cacheKeyPrefix: String
        get() = "_chainId_${LocationPrefs.instance.getChainId()}_language_${Locale.getDefault().language}_cityId_$cityId"

    protected val branchId: Int
        get() = LocationPrefs.instance.getBranchId()

    protected val cityId: Int
        get() = LocationPrefs.instance.getCityId()

    override val cacheKey: String?
        get() = null

    override fun updateTimestamp(timestamp: Long) {
        this.timestamp = timestamp
    }


}
