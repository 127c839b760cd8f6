/*
 * Gson model with a single field, the "join_source" string.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class CommunityJoinSourceApi(
    @SerializedName("join_source") val joinSource: String
)
