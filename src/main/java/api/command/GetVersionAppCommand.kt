/*
 * Reports the device OS API level and the fixed app version "8.0.4" to the version endpoint.
 */
package api.command

import android.os.Build
import com.foodsoul.data.ws.response.VersionAppResponse
import com.google.gson.JsonObject

internal class GetVersionAppCommand : BaseCommand<VersionAppResponse>(VersionAppResponse::class.java) {

	override fun execute(): VersionAppResponse {
        // The API level is sent as a string; level 33 becomes "33".
        val androidVersion = Build.VERSION.SDK_INT.toString()
        val requestParams = JsonObject().apply {
            addProperty("current_version_os", androidVersion)
            addProperty("current_version_app", "8.0.4")
        }
        return api.getVersionApp(requestParams).execute().body()!!
    }

}
