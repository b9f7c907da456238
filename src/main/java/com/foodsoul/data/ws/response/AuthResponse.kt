package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.auth.AuthMethods
import com.google.gson.annotations.SerializedName

// The next step of signing in by phone: which way the code comes, or that the client is signed in.
class AuthResponse : BaseResponse<Any>() {

    /**
     * Null when the answer has no "auth" key, for example in an error answer.
     */
    @SerializedName("auth")
    val auth: Auth? = null

    /**
     * Each flag is false when its key is missing, so an answer that sets none of them matches no
     * step.
     */
    class Auth {

        // The code was sent by SMS
        @SerializedName("sms_code")
        val isSmsCode: Boolean = false

        // The code is told in a phone call to the client
        @SerializedName("call_code")
        val isCallCode: Boolean = false

        // Confirm through the Telegram bot at [link]
        @SerializedName("telegram")
        val isTelegram: Boolean = false

        // The client calls [callPhone] to confirm
        @SerializedName("call_to_number")
        val isCallToNumber: Boolean = false

        // The confirmation has not arrived yet; ask again
        @SerializedName("waiting")
        val isWaiting: Boolean = false

        // The client is signed in
        @SerializedName("success")
        val isSuccess: Boolean = false

        @SerializedName("request_id")
        val requestId: String? = null

        @SerializedName("link")
        val link: String? = null

        @SerializedName("call_phone")
        val callPhone: String? = null

        @SerializedName("methods")
        val methods: AuthMethods? = null

        @SerializedName("session_id")
        val sessionId: String? = null
    }
}
