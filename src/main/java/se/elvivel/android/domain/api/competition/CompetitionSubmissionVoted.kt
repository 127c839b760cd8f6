/*
 * Holds a JSON message saying that a submission in a competition was voted on, naming the user,
 * the channel and the submission itself. Its toString, equals and hashCode read every property, so
 * a lateinit one left unset by the JSON makes them throw.
 */
package se.elvivel.android.domain.api.competition

import com.google.gson.annotations.SerializedName

class CompetitionSubmissionVoted {
    @SerializedName("competition_id")
    lateinit var competitionId: String

    @SerializedName("user_id")
    lateinit var userId: String

    @SerializedName("name")
    var name: String? = null

    @SerializedName("channel_id")
    lateinit var channelId: String

    /**
     * chatId comes from "channel_backward_id" and stays 0 if that key is missing.
     */
    @SerializedName("channel_backward_id")
    var chatId: Long = 0

    /**
     * Filled from the key "submission". Equality and hashing of this class rely on SubmissionApi's
     * own equals and hashCode.
     */
    @SerializedName("submission")
    lateinit var submissionApi: SubmissionApi

    override fun toString(): String {
        return "CompetitionSubmissionVoted(" +
            "competitionId=$competitionId, " +
            "userId=$userId, name=$name, " +
            "channelId=$channelId, " +
            "chatId=$chatId, " +
            "submissionApi=$submissionApi" +
            ")"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CompetitionSubmissionVoted) return false

        if (competitionId != other.competitionId) return false
        if (userId != other.userId) return false
        if (name != other.name) return false
        if (channelId != other.channelId) return false
        if (chatId != other.chatId) return false
        if (submissionApi != other.submissionApi) return false

        return true
    }

    /**
     * Hashes the six properties in the order equals checks them, with a null name counted as 0.
     */
    override fun hashCode(): Int {
        var result = competitionId.hashCode()
        result = 31 * result + userId.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + channelId.hashCode()
        result = 31 * result + chatId.hashCode()
        result = 31 * result + submissionApi.hashCode()
        return result
    }
}
