/*
 * Models the push that Gson parses when a submission is added to a competition, with value
 * equality across all five fields. Its handler saves the submission for its competition and user
 * through the same repository call that the vote push uses.
 */
package se.elvivel.android.domain.api.competition

import com.google.gson.annotations.SerializedName
import se.elvivel.android.communication.notifications.fcm.NotificationSynchronisationModule

class CompetitionSubmissionAdded {
    /**
     * Only Gson sets these lateinit fields. If the JSON lacks one of their keys, reading that
     * field throws, which also breaks toString, equals and hashCode.
     */
    @SerializedName("competition_id")
    lateinit var competitionId: String

    @SerializedName("user_id")
    lateinit var userId: String

    @SerializedName("channel_id")
    lateinit var channelId: String

    @SerializedName("channel_backward_id")
    var chatId: Long = 0

    @SerializedName("submission")
    lateinit var submissionApi: SubmissionApi

    override fun toString(): String {
        return "CompetitionSubmissionAdded(" +
            "competitionId=$competitionId, " +
            "userId=$userId, " +
            "channelId=$channelId, " +
            "chatId=$chatId, " +
            "submissionApi=$submissionApi" +
            ")"
    }

    /**
     * Two instances are equal only when every field matches, so duplicate pushes for the same
     * submission compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CompetitionSubmissionAdded) return false

        if (competitionId != other.competitionId) return false
        if (userId != other.userId) return false
        if (channelId != other.channelId) return false
        if (chatId != other.chatId) return false
        if (submissionApi != other.submissionApi) return false

        return true
    }

    /**
     * Combines the field hashes with multiplier 31, consistent with equals. chatId uses
     * Long.hashCode, which folds the high 32 bits into the low, so a value of 5 hashes to 5.
     */
    override fun hashCode(): Int {
        var result = competitionId.hashCode()
        result = 31 * result + userId.hashCode()
        result = 31 * result + channelId.hashCode()
        result = 31 * result + chatId.hashCode()
        result = 31 * result + submissionApi.hashCode()
        return result
    }
}

/**
 * channelId and chatId are not used here; only the competition id, user id and submission reach
 * the repository.
 */
internal suspend fun NotificationSynchronisationModule.competitionSubmissionAdded(added: CompetitionSubmissionAdded) {
    competitionRepository.saveSubmissionsWsUpdate(added.competitionId, added.userId, added.submissionApi)
}
