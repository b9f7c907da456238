package network

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

// Foreign calls: the geocoder named by the geocoding settings (GeoPref), at its own absolute URL.
interface Api {

    @GET
    fun getGeo(
        @Url path: String?,
        @QueryMap query: HashMap<String, Any>,
        @HeaderMap headers: Map<String, String>?
    ): Call<Any>

    /**
     * The body map is serialized by the Gson converter.
     */
    @POST
    fun postGeo(
        @Url path: String?,
        @HeaderMap headers: Map<String, String>?,
        @Body body: HashMap<String, Any>
    ): Call<Any>
}
