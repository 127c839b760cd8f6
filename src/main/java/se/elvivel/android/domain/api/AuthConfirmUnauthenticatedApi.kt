/*
 * Gson reads the user_id key of an unauthenticated confirm response into userID.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class AuthConfirmUnauthenticatedApi(
    @SerializedName("user_id") val userID: String,
)
