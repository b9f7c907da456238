/*
 * Ways a sign-in code can be delivered, mapped from the server's JSON strings by Gson.
 */
package com.foodsoul.data.dto.auth

import com.google.gson.annotations.SerializedName

enum class AuthMethodTypes {
    @SerializedName("telegram")
    TELEGRAM,

    @SerializedName("call_to_number")
    CALL_TO_NUMBER,

    @SerializedName("call_code")
    CALL_CODE,

    @SerializedName("sms_code")
    SMS_CODE
}
