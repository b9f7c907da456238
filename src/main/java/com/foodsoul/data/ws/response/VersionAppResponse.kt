package com.foodsoul.data.ws.response

import com.google.gson.annotations.SerializedName

// The answer to the app version check: whether a newer version is out (a version too old to work
// is answered with an error instead).
class VersionAppResponse : BaseResponse<VersionAppResponse.VersionApp>() {

    class VersionApp {

        /**
         * Null when the key is missing, which is neither a yes nor a no.
         */
        @SerializedName("update_available")
        val updateAvailable: Boolean? = null
    }
}
