/*
 * Builds the JSON body that enters a submission file into a competition, optionally under a
 * community and a competitor name. The fields are private, so outside code cannot read them, while
 * Gson reaches them by reflection when serializing.
 */
package se.elvivel.android.domain.api.competition

import com.google.gson.annotations.SerializedName

class SendCompetitionApi(
    @SerializedName("community_id")
    private val communityId: String?,

    @SerializedName("competitor_name")
    private val competitorName: String?,

    @SerializedName("submission_file_id")
    private val submissionFileId: String
) {

    override fun toString(): String {
        return "SendCompetitionApi(communityId=$communityId, competitorName=$competitorName, submissionFileId=$submissionFileId)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SendCompetitionApi) return false

        if (communityId != other.communityId) return false
        if (competitorName != other.competitorName) return false
        if (submissionFileId != other.submissionFileId) return false

        return true
    }

    override fun hashCode(): Int {
        // A null communityId or competitorName adds 0 to the hash. This matches equals, where two
        // nulls count as equal.
        var result = communityId?.hashCode() ?: 0
        result = 31 * result + (competitorName?.hashCode() ?: 0)
        result = 31 * result + submissionFileId.hashCode()
        return result
    }
}
