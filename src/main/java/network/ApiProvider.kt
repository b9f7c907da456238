package network

import app.di.JsonProvider
import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import app.prefs.UserPreferences
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Locale

object ApiProvider {

    val services = Services

    // The geocoder is called at the absolute URLs of the geocoding settings, with their own headers.
    private val foreignApi = ServiceHolder(Api::class.java, null)

    /**
     * Retrofit needs a base URL even when every call gives an absolute one, so this holder is also
     * rebuilt when baseUrl() changes.
     */
    fun api(): Api = foreignApi.get()

    // "api.url" points the app at another backend (the stand-in); otherwise the zone's own URL.
    // Pages of the backend (the payment page) are opened under it too.
    fun baseUrl(): String {
        // A blank property counts as unset.
        val url = System.getProperty("api.url")?.takeIf { it.isNotBlank() } ?: LocationPrefs.getBaseUrl()
        // Retrofit needs a base ending in "/": "base" becomes "base/", so relative paths resolve
        // under it.
        return if (url.endsWith("/")) url else "$url/"
    }

    object Services {

        /**
         * Both holders serve the same interface and differ only in whether the session header is
         * sent.
         */
        private val clientApi = ServiceHolder(ApiService::class.java, HeadersInterceptor(withSession = true))
        private val sharedApi = ServiceHolder(ApiService::class.java, HeadersInterceptor(withSession = false))

        fun api(): ApiService = clientApi.get()

        // Chain-wide data (locations, settings, time, translations): sent without the client session.
        fun cacheApi(): ApiService = sharedApi.get()
    }

    // Adds what the commands leave out: language, chain, branch, city, the device's access key
    // and, for the client's own calls, the session id from the sign-in.
    private class HeadersInterceptor(private val withSession: Boolean) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
            // header() replaces a header of the same name that the command already set.
            val request = chain.request().newBuilder()
                .header("Accept-Language", Locale.getDefault().language)
                .header("X-Chain-Id", LocationPrefs.getChainId().toString())
                .header("X-Branch-Id", LocationPrefs.getBranchId().toString())
                .header("X-City-Id", LocationPrefs.getCityId().toString())
            // An empty token sends no header at all rather than an empty one; the session below is
            // handled the same way.
            SettingsPreferences.getAccessToken()?.takeIf { it.isNotEmpty() }?.let {
                request.header("X-Access-Token", it)
            }
            if (withSession) {
                UserPreferences.getSavedValueForCurrentKey()?.takeIf { it.isNotEmpty() }?.let {
                    request.header("X-Session-Id", it)
                }
            }
            return chain.proceed(request.build())
        }
    }

    // Rebuilt when the base URL changes (another country has another zone).
    private class ServiceHolder<T>(private val type: Class<T>, private val interceptor: Interceptor?) {
        private var url: String? = null
        private var service: T? = null

        /**
         * Synchronized: callers on two threads get one built service instead of two.
         */
        @Synchronized
        fun get(): T {
            val current = baseUrl()
            // The service is reused only while the base URL matches the one it was built with.
            service?.takeIf { url == current }?.let { return it }
            // Every rebuild makes a new OkHttpClient with its own connection pool.
            val client = OkHttpClient.Builder()
                .apply { interceptor?.let { addInterceptor(it) } }
                .build()
            return Retrofit.Builder()
                .baseUrl(current)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(JsonProvider.serializer()))
                .build()
                .create(type)
                .also {
                    // These are stored only after create() succeeds; a failing build, such as an
                    // invalid base URL, leaves the old pair.
                    url = current
                    service = it
                }
        }
    }
}
