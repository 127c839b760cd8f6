/*
 * Models the push that Gson parses when a competition stage finishes, with value equality over all
 * five fields. Its handler persists only the embedded competition and ignores the channel, chat,
 * stage number and pass flag.
 */
package se.elvivel.android.domain.api.competition

import com.google.gson.annotations.SerializedName
import se.elvivel.android.communication.notifications.fcm.NotificationSynchronisationModule

class CompetitionStageFinished {
    /**
     * Gson fills each field from its JSON key. A missing channel_id or competition key leaves that
     * lateinit field unset, and toString, equals or hashCode then throw when they read it.
     */
    @SerializedName("channel_id")
    lateinit var channelId: String
    @SerializedName("channel_backward_id")
    var chatId: Long = 0
    @SerializedName("finished_stage")
    var finishedStage: Int = 0
    @SerializedName("passed")
    var passed: Boolean = false
    @SerializedName("competition")
    lateinit var competitionApi: CompetitionApi

    override fun toString(): String {
        return "CompetitionStageFinished(channelId=$channelId, chatId=$chatId, finishedStage=$finishedStage, passed=$passed, competitionApi=$competitionApi)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CompetitionStageFinished) return false

        if (channelId != other.channelId) return false
        if (chatId != other.chatId) return false
        if (finishedStage != other.finishedStage) return false
        if (passed != other.passed) return false
        if (competitionApi != other.competitionApi) return false

        return true
    }

    override fun hashCode(): Int {
        // Mixes the field hashes with multiplier 31. For example, a chatId of 5 hashes to 5, and
        // passed adds 1 or 0 before the competition's hash is folded in.
        var result = channelId.hashCode()
        result = 31 * result + chatId.hashCode()
        result = 31 * result + finishedStage
        result = 31 * result + (if (passed) 1 else 0)
        result = 31 * result + competitionApi.hashCode()
        return result
    }
}

/**
 * Saves only the embedded competition as a one-item list, with the repository's boolean argument
 * set to false.
 */
internal suspend fun NotificationSynchronisationModule.competitionStageFinished(finished: CompetitionStageFinished) {
    competitionRepository.saveCompetitions(listOf(finished.competitionApi), false)
}
