/*
 * Holds a JSON message saying that a competition stage has finished for a channel, and whether it
 * was passed. Gson fills the properties by key. The hand-written toString, equals and hashCode
 * each read all seven properties, so they throw if a lateinit one was never set.
 */
package se.elvivel.android.domain.api.competition

import com.google.gson.annotations.SerializedName

class CompetitionStageFinishedVoters {
    @SerializedName("channel_id")
    lateinit var channelId: String
    /**
     * The key "channel_backward_id" fills chatId, a Long that stays 0 when the key is absent.
     */
    @SerializedName("channel_backward_id")
    var chatId: Long = 0
    @SerializedName("competition_id")
    lateinit var competitionId: String
    @SerializedName("competition_name")
    lateinit var competitionName: String
    /**
     * Filled from the key "stage", not "active_stage" as in CompetitionApi.
     */
    @SerializedName("stage")
    var activeStage: Int = 0

    @SerializedName("passed")
    var passed: Boolean = false

    @SerializedName("name")
    var name: String? = null

    override fun toString(): String {
        return "CompetitionStageFinishedVoters(channelId=$channelId, chatId=$chatId, competitionId=$competitionId, competitionName=$competitionName, activeStage=$activeStage, passed=$passed, name=$name)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CompetitionStageFinishedVoters) return false

        if (channelId != other.channelId) return false
        if (chatId != other.chatId) return false
        if (competitionId != other.competitionId) return false
        if (competitionName != other.competitionName) return false
        if (activeStage != other.activeStage) return false
        if (passed != other.passed) return false
        if (name != other.name) return false

        return true
    }

    /**
     * Folds the same seven properties that equals compares, multiplying by 31 at each step, so
     * equal objects hash alike. A null name adds 0.
     */
    override fun hashCode(): Int {
        var result = channelId.hashCode()
        result = 31 * result + chatId.hashCode()
        result = 31 * result + competitionId.hashCode()
        result = 31 * result + competitionName.hashCode()
        result = 31 * result + activeStage
        result = 31 * result + (if (passed) 1 else 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        return result
    }
}
