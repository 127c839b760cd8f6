/*
 * Gson maps the JSON key user_id onto the memberId property.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class MemberIdApi(
    @SerializedName("user_id")
    val memberId: String
)
