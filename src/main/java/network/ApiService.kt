/*
 * Declares the Retrofit calls to the backend. Each method is a POST to a path relative to the
 * Retrofit base URL and returns a Call whose body Gson parses into the named response type. Most
 * calls send their parameters as a JsonObject body. Three upload calls use multipart parts
 * instead, and five take a path segment from an argument. Nothing is sent until the caller
 * executes or enqueues the returned Call.
 */
package network

import com.foodsoul.data.dto.address.Address
import com.foodsoul.data.dto.chat.MessageStatusBody
import com.foodsoul.data.ws.response.AboutResponse
import com.foodsoul.data.ws.response.AddressesResponse
import com.foodsoul.data.ws.response.AuthResponse
import com.foodsoul.data.ws.response.AuthorizationResponse
import com.foodsoul.data.ws.response.BranchDataResponse
import com.foodsoul.data.ws.response.CancelOrderResponse
import com.foodsoul.data.ws.response.ClientBonusesResponse
import com.foodsoul.data.ws.response.ClientResponse
import com.foodsoul.data.ws.response.DocumentsResponse
import com.foodsoul.data.ws.response.FavoriteResponse
import com.foodsoul.data.ws.response.FeedBackResponse
import com.foodsoul.data.ws.response.GeocodingProtocolResponse
import com.foodsoul.data.ws.response.GetChatResponse
import com.foodsoul.data.ws.response.GetPromoOfferResponse
import com.foodsoul.data.ws.response.LocationsResponse
import com.foodsoul.data.ws.response.MessageStatusesResponse
import com.foodsoul.data.ws.response.NewCandidateResponse
import com.foodsoul.data.ws.response.NotificationResponse
import com.foodsoul.data.ws.response.OffersIdsResponse
import com.foodsoul.data.ws.response.OrderFeedBackResponse
import com.foodsoul.data.ws.response.OrderHistoryResponse
import com.foodsoul.data.ws.response.OrderLocationResponse
import com.foodsoul.data.ws.response.SendAddressResponse
import com.foodsoul.data.ws.response.SendFeedBackResponse
import com.foodsoul.data.ws.response.SendOrderResponse
import com.foodsoul.data.ws.response.SendStaticResponse
import com.foodsoul.data.ws.response.SendWebOrderResponse
import com.foodsoul.data.ws.response.SettingsResponse
import com.foodsoul.data.ws.response.SuccessResponse
import com.foodsoul.data.ws.response.TimeResponse
import com.foodsoul.data.ws.response.TranslateResponse
import com.foodsoul.data.ws.response.UnregisterAppResponse
import com.foodsoul.data.ws.response.UpdateFavoriteResponse
import com.foodsoul.data.ws.response.VacanciesResponse
import com.foodsoul.data.ws.response.VersionAppResponse
import com.google.gson.JsonObject
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

// The FoodSoul backend; paths are relative to LocationPrefs.getBaseUrl() (or the "api.url" property).
interface ApiService {

    /**
     * Sends an empty POST, so anything that identifies the client must come from headers the HTTP
     * client adds.
     */
    @POST("client/delete_data")
    fun deleteData(): Call<SuccessResponse>

    @POST("statistics/action")
    fun getActionSuccess(): Call<SuccessResponse>

    @POST("statistics/service")
    fun getServiceSuccess(): Call<SuccessResponse>

    @POST("about")
    fun getAbout(@Body json: JsonObject): Call<AboutResponse>

    @POST("client/addresses")
    fun getAddresses(@Body json: JsonObject): Call<AddressesResponse>

    /**
     * method fills the last segment, so signIn("x", body) posts to auth/x. Retrofit URL-encodes
     * the value, so a slash in it does not add a segment.
     */
    @POST("auth/{method}")
    fun signIn(@Path("method") method: String, @Body json: JsonObject): Call<AuthResponse>

    @POST("authorize")
    fun authorize(@Body json: JsonObject): Call<AuthorizationResponse>

    @POST("orders/cancel")
    fun cancelOrder(@Body json: JsonObject): Call<CancelOrderResponse>

    @POST("client/send_data_email")
    fun sendEmail(@Body json: JsonObject): Call<SuccessResponse>

    @POST("geocoding/protocols")
    fun getGeocodingProtocol(): Call<GeocodingProtocolResponse>

    @POST("client/bonuses")
    fun getBonuses(@Body json: JsonObject): Call<ClientBonusesResponse>

    @POST("branch_data")
    fun getBranchData(@Body json: JsonObject): Call<BranchDataResponse>

    @POST("chat/messages")
    fun getChat(@Body json: JsonObject): Call<GetChatResponse>

    @POST("client")
    fun getClient(@Body json: JsonObject): Call<ClientResponse>

    /**
     * Has no body, yet it parses the same ClientResponse that getClient returns.
     */
    @POST("client/logout")
    fun logout(): Call<ClientResponse>

    @POST("documents")
    fun getDocuments(): Call<DocumentsResponse>

    @POST("favorites")
    fun getFavoriteItems(): Call<FavoriteResponse>

    @POST("feedbacks")
    fun getFeedBacks(@Body json: JsonObject): Call<FeedBackResponse>

    @POST("locations")
    fun getLocations(@Body json: JsonObject): Call<LocationsResponse>

    @POST("notifications")
    fun getNotifications(@Body json: JsonObject): Call<NotificationResponse>

    @POST("feedbacks/orders")
    fun getOrderFeedBack(): Call<OrderFeedBackResponse>

    @POST("orders/history")
    fun getOrderHistory(@Body json: JsonObject): Call<OrderHistoryResponse>

    @POST("special_offers/promo")
    fun getPromoOffer(@Body json: JsonObject): Call<GetPromoOfferResponse>

    @POST("settings")
    fun getSettings(@Body json: JsonObject): Call<SettingsResponse>

    @POST("time")
    fun getTime(@Body json: JsonObject): Call<TimeResponse>

    @POST("translations")
    fun getTranslations(@Body json: JsonObject): Call<TranslateResponse>

    @POST("vacancies")
    fun getVacancies(@Body json: JsonObject): Call<VacanciesResponse>

    @POST("version_app")
    fun getVersionApp(@Body json: JsonObject): Call<VersionAppResponse>

    @POST("orders/location")
    fun getOrderLocation(@Body json: JsonObject): Call<OrderLocationResponse>

    /**
     * The path is fixed here. sendAddress("delete", address) would post to the same path, but with
     * an Address body instead of a JsonObject.
     */
    @POST("client/addresses/delete")
    fun deleteAddress(@Body json: JsonObject): Call<SendAddressResponse>

    /**
     * The body is the Address DTO itself, serialized by the converter, rather than a hand-built
     * JsonObject.
     */
    @POST("client/addresses/{action}")
    fun sendAddress(@Path("action") action: String, @Body address: Address): Call<SendAddressResponse>

    @Multipart
    @POST("vacancies/candidate")
    fun sendCandidate(
        @Part("vacancy_id") vacancyId: RequestBody,
        @Part("name") name: RequestBody,
        @Part("phone_format_id") phoneFormatId: RequestBody,
        @Part("phone_number") phoneNumber: RequestBody,
        @Part("email") email: RequestBody,
        @Part("message") message: RequestBody,
        @Part("messenger_telegram") messengerTelegram: RequestBody,
        @Part("messenger_whatsapp") messengerWhatsapp: RequestBody,
        @Part("messenger_viber") messengerViber: RequestBody,
        @Part("messenger_facebook") messengerFacebook: RequestBody,
        @Part("date_of_birth") dateOfBirth: RequestBody,
        @Part("gender") gender: RequestBody,
        @Part("education") education: RequestBody,
        @Part photo: MultipartBody.Part
    ): Call<NewCandidateResponse>

    @POST("feedbacks/send")
    fun sendFeedBack(@Body json: JsonObject): Call<SendFeedBackResponse>

    /**
     * Uses the same multipart scheme as sendCandidate. Feedback without an image goes through
     * sendFeedBack as JSON.
     */
    @Multipart
    @POST("feedbacks/send_with_image")
    fun sendFeedBackWithImage(
        @Part("text") text: RequestBody,
        @Part("status") status: RequestBody,
        @Part("order_id") orderId: RequestBody,
        @Part photo: MultipartBody.Part
    ): Call<SendFeedBackResponse>

    @POST("feedbacks/complaint")
    fun sendComplaint(@Body json: JsonObject): Call<SuccessResponse>

    @POST("chat/send")
    fun sendChatMessage(@Body json: JsonObject): Call<SuccessResponse>

    /**
     * The body is a typed MessageStatusBody, not a JsonObject.
     */
    @POST("chat/statuses")
    fun sendMessageStatuses(@Body body: MessageStatusBody): Call<MessageStatusesResponse>

    /**
     * action picks the path: sendOffersIds("promo", body) posts to special_offers/promo, the path
     * getPromoOffer uses with another response type.
     */
    @POST("special_offers/{action}")
    fun sendOffersIds(@Path("action") action: String, @Body json: JsonObject): Call<OffersIdsResponse>

    @POST("orders/new")
    fun sendOrder(@Body json: JsonObject): Call<SendOrderResponse>

    @POST("push_token")
    fun sendPushToken(@Body json: JsonObject): Call<SendStaticResponse>

    /**
     * Overloaded: this form posts to orders/web and the next to orders/web/{action}. Kotlin picks
     * between them by argument count, and both parse SendWebOrderResponse.
     */
    @POST("orders/web")
    fun sendWebOrder(@Body json: JsonObject): Call<SendWebOrderResponse>

    @POST("orders/web/{action}")
    fun sendWebOrder(@Path("action") action: String, @Body json: JsonObject): Call<SendWebOrderResponse>

    @POST("app/unregister")
    fun unregisterApp(): Call<UnregisterAppResponse>

    @POST("statistics")
    fun sendStatic(@Body json: JsonObject): Call<SendStaticResponse>

    /**
     * action names the path under client. For example, updateClient("logout", body) reaches
     * client/logout, the path that logout() calls without a body.
     */
    @POST("client/{action}")
    fun updateClient(@Path("action") action: String, @Body json: JsonObject): Call<ClientResponse>

    @POST("favorites/update")
    fun updateFavorite(@Body json: JsonObject): Call<UpdateFavoriteResponse>

    /**
     * The file name travels as its own text part beside the image part.
     */
    @Multipart
    @POST("chat/upload")
    fun uploadImage(@Part("file_name") fileName: RequestBody, @Part image: MultipartBody.Part): Call<SuccessResponse>
}
