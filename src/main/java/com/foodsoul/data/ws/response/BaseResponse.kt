package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.FieldError
import com.google.gson.annotations.SerializedName

/**
 * The envelope of every FoodSoul API answer: the payload, or an [error] the app turns into an exception.
 * [isCache] is set when nothing changed since the [timestampLong] the request sent back; the app then
 * keeps the answer it cached before.
 */
open class BaseResponse<T> {

    @SerializedName("cache")
    val isCache: Boolean = false

    /**
     * 0 when the server sends no timestamp.
     */
    @SerializedName("timestamp")
    val timestampLong: Long = 0L

    @SerializedName("success")
    val isSuccess: Boolean = false

    /**
     * Null for answers that carry their payload in their own fields instead.
     */
    @SerializedName("data")
    val data: T? = null

    @SerializedName("error")
    val error: ErrorData? = null

    @SerializedName("field_error")
    val fieldError: FieldError? = null

    /**
     * Only the error object decides this, so isSuccess false with no error does not count as an
     * error.
     */
    val isError: Boolean
        get() = error != null

    class ErrorData {

        @SerializedName("code")
        val code: Int? = null

        @SerializedName("message")
        val serverMessage: String? = null

        @SerializedName("variables")
        val variables: ErrorVariables? = null
    }

    // Values the server fills into the error text (who is blocked, which item, how long to wait ...)
    class ErrorVariables {

        @SerializedName("user_id")
        val userId: String? = null

        @SerializedName("phone")
        val phone: String? = null

        @SerializedName("name")
        val name: String? = null

        /**
         * Sent as text, not a number.
         */
        @SerializedName("seconds")
        val seconds: String? = null

        @SerializedName("stock_count")
        val stockCount: Int? = null

        @SerializedName("need_count")
        val needCount: Int? = null
    }
}
