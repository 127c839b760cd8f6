/*
 * Gson response for an unregistered user: string id, numeric "backwards_id" and access token.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class UnregisteredUserIdApi (

        @SerializedName("user_id")
        var userId: String,

        @SerializedName("backwards_id")
        var userBackwardId: Long,

        @SerializedName("token")
        var userToken: String

)
