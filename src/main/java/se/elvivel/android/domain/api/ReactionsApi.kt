/*
 * Groups reactions by value; each Reaction lists the Users who set it, with their numeric and
 * string ids and the time it was set.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

data class ReactionsApi(
    @SerializedName("reactions") val reactions: List<Reaction>
) {
    data class Reaction(
        @SerializedName("reaction") val reaction: String,
        @SerializedName("users") val userIds: List<User>
    )
    data class User(
        @SerializedName("user_id") val userId: Long,
        @SerializedName("user_stid") val userStId: String,
        @SerializedName("set_at") val setAt: DateTime
    )
}
