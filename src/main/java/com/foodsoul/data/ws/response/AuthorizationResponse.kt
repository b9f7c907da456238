package com.foodsoul.data.ws.response

import com.google.gson.annotations.SerializedName

// The access token that authorizes this device for the API.
class AuthorizationResponse : BaseResponse<AuthorizationResponse.Token>() {

    /**
     * The payload carried in data.
     */
    class Token {

        /**
         * Null when the server leaves the key out.
         */
        @SerializedName("access_token")
        val accessToken: String? = null
    }
}
