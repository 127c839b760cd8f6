/*
 * Holds a submission update read by Gson, which ties a submission object to a competition id and a
 * user id, both kept as strings.
 */
package se.elvivel.android.communication.modelws

import com.google.gson.annotations.SerializedName
import se.elvivel.android.domain.api.competition.SubmissionApi

class SubmissionWsUpdate {

    @SerializedName("submission")
    lateinit var submissionApi: SubmissionApi

    @SerializedName("competition_id")
    lateinit var competitionId: String

    @SerializedName("user_id")
    lateinit var userId: String

    /**
     * Hashes the same three fields that equals compares, in the same order, so equal updates
     * always share a hash.
     */
    override fun hashCode(): Int {
        var result = submissionApi.hashCode()
        result = 31 * result + competitionId.hashCode()
        result = 31 * result + userId.hashCode()
        return result
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        // After the is-check, o is smart-cast, so its fields are read without a cast. Any unset
        // lateinit field on either side throws.
        if (o !is SubmissionWsUpdate) return false

        if (submissionApi != o.submissionApi) return false
        if (competitionId != o.competitionId) return false
        return if (userId != o.userId) false else true

    }

    override fun toString(): String {
        return "SubmissionWsUpdate(submissionApi=$submissionApi, competitionId=$competitionId, userId=$userId)"
    }
}
