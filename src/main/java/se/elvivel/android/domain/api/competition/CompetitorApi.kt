/*
 * Describes one competitor read from JSON: the channel, the user, the join time and the list of
 * submissions. equals compares all six properties, the submission list element by element in
 * order. hashCode folds the same six with 31 as the multiplier.
 */
package se.elvivel.android.domain.api.competition

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

class CompetitorApi {
    @SerializedName("channel_id")
    lateinit var channelId: String
    @SerializedName("joined_at")
    lateinit var joinedAt: DateTime
    @SerializedName("name")
    lateinit var name: String
    @SerializedName("submissions")
    lateinit var submissionApis: List<SubmissionApi>
    /**
     * Read from the key "user_backwards_id"; stays 0 when the key is missing.
     */
    @SerializedName("user_backwards_id")
    var userBackwardsId: Int = 0
    @SerializedName("user_id")
    lateinit var userId: String

    override fun toString(): String {
        return "CompetitorApi(channelId=$channelId, joinedAt=$joinedAt, name=$name, submissionApis=$submissionApis, userBackwardsId=$userBackwardsId, userId=$userId)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CompetitorApi) return false

        if (channelId != other.channelId) return false
        if (joinedAt != other.joinedAt) return false
        if (name != other.name) return false
        if (submissionApis != other.submissionApis) return false
        if (userBackwardsId != other.userBackwardsId) return false
        if (userId != other.userId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = channelId.hashCode()
        result = 31 * result + joinedAt.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + submissionApis.hashCode()
        // The Int is added as it is, since an Int's hash is its own value.
        result = 31 * result + userBackwardsId
        result = 31 * result + userId.hashCode()
        return result
    }
}
