/*
 * Wraps a competition read by Gson together with the stage number it reports as finished, and
 * compares and hashes by both.
 */
package se.elvivel.android.communication.modelws

import com.google.gson.annotations.SerializedName
import se.elvivel.android.domain.api.competition.CompetitionApi

class CompetitionWrapper {

    @SerializedName("competition")
    lateinit var competitionApi: CompetitionApi

    /**
     * Keeps its initial 0 when the JSON has no finished_stage key, because the class has a
     * no-argument constructor that runs this initializer.
     */
    @SerializedName("finished_stage")
    var finishedStage: Int = 0

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is CompetitionWrapper) return false

        val that = o as CompetitionWrapper?

        if (competitionApi != that!!.competitionApi) return false
        return finishedStage == that.finishedStage

    }

    override fun hashCode(): Int {
        var result = competitionApi.hashCode()
        result = 31 * result + finishedStage
        return result
    }

    override fun toString(): String {
        return "CompetitionWrapper(competitionApi=$competitionApi, finishedStage=$finishedStage)"
    }
}
