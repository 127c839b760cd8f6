/*
 * Room result type for one competitor with its submissions and its competition;
 * getLatestSubmission picks the highest stage from the loaded list.
 */
package se.elvivel.android.db.entity.join

import androidx.room.Embedded
import androidx.room.Relation
import se.elvivel.android.db.entity.CompetitionEntity
import se.elvivel.android.db.entity.CompetitorEntity
import se.elvivel.android.db.entity.SubmissionEntity

class CompetitorSubmissionsDbJoin(
    @Embedded
    val competitor: CompetitorEntity,
    @Relation(
        parentColumn = "competitorId",
        entityColumn = "submissionId"
    )
    val submissionsEntities: List<SubmissionEntity>,
    @Relation(
        parentColumn = "competitionId",
        entityColumn = "id"
    )
    val competition: CompetitionEntity
) {
    /**
     * Picks the submission with the largest stage as an Int: stages 1, 3, 2 give the stage-3 one,
     * and on a tie the first in list order wins. The !! throws NullPointerException when no
     * submissions were loaded.
     */
    fun getLatestSubmission(): SubmissionEntity = submissionsEntities.maxByOrNull { it.stage.toInt() }!!

    /**
     * Combines all three parts, matching equals.
     */
    override fun hashCode(): Int {
        var result = competitor.hashCode()
        result = 31 * result + submissionsEntities.hashCode()
        result = 31 * result + competition.hashCode()
        return result
    }

    /**
     * All three parts must be equal, and the submission lists are compared in order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CompetitorSubmissionsDbJoin) return false

        if (competitor != other.competitor) return false
        if (submissionsEntities != other.submissionsEntities) return false
        if (competition != other.competition) return false

        return true
    }

    override fun toString(): String {
        return "CompetitorSubmissionsDbJoin(competitor=$competitor, submissionsEntities=$submissionsEntities, competition=$competition)"
    }
}
