/*
 * Gson maps a mention entry: a type string plus a nested Mention holding a name and user_stid.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class MentionApi(
    @SerializedName("mention")
    val mention: Mention,
    @SerializedName("type")
    val type: String
) {

    data class Mention(
        @SerializedName("name")
        val name: String,
        @SerializedName("user_stid")
        val userStid: String
    )
}
