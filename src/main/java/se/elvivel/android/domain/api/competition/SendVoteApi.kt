/*
 * Builds the JSON body of a vote for a user at a given stage, with private fields that Gson reads
 * by reflection.
 */
package se.elvivel.android.domain.api.competition

import com.google.gson.annotations.SerializedName

class SendVoteApi(
    @SerializedName("user_id")
    private val userId: String,

    @SerializedName("stage")
    private val stage: Int
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SendVoteApi) return false

        if (userId != other.userId) return false
        if (stage != other.stage) return false

        return true
    }

    /**
     * For userId hash u and stage s, the result is 31 * u + s, using the same two fields that
     * equals compares.
     */
    override fun hashCode(): Int {
        var result = userId.hashCode()
        result = 31 * result + stage
        return result
    }

    override fun toString(): String {
        return "SendVoteApi(userId=$userId, stage=$stage)"
    }
}
