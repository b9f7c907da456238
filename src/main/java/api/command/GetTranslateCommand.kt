package api.command

import com.foodsoul.data.ws.response.TranslateResponse
import fa.m_2
import java.util.Locale

internal class GetTranslateCommand : BaseCommand<TranslateResponse>(TranslateResponse::class.java) {
    override fun execute(): TranslateResponse {
        val requestParams = m_2().apply {
            v("file_id", "30")
            u("timestamp", timestamp)
        }
        return cacheApi.getTranslations(requestParams).b()
            .a()!!
    }

    override val cacheKey: String
        get() = Locale.getDefault().language

}
