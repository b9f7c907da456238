package api.command

import com.foodsoul.data.ws.response.AboutResponse
import fa.m_2

class AboutCommand : BaseCommand<AboutResponse>(AboutResponse::class.java) {

	override fun execute(): AboutResponse {
		return api.getAbout(m_2().apply {
			u("timestamp", timestamp)
		}).execute().body()!!
	}

	override fun getCacheKey(): String {
		return "getAbout_$chainId"
	}
}
