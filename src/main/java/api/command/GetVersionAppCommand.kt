package api.command

import android.os.Build
import com.foodsoul.data.ws.response.VersionAppResponse
import fa.m_2

internal class GetVersionAppCommand : BaseCommand<VersionAppResponse>(VersionAppResponse::class.java) {

	override fun execute(): VersionAppResponse {
        val androidVersion = Build.VERSION.SDK_INT.toString()
        val requestParams = m_2().apply {
            v("current_version_os", androidVersion)
            v("current_version_app", "8.0.4")
        }
        return api.getVersionApp(requestParams).b().a()!!
    }

}
