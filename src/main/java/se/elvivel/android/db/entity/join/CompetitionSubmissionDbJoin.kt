/*
 * Room result type for a competition with every competitor entry whose competitionId equals its
 * id, each carrying its own submissions.
 */
package se.elvivel.android.db.entity.join

import androidx.room.Embedded
import androidx.room.Relation
import se.elvivel.android.db.entity.CompetitionEntity

class CompetitionSubmissionDbJoin(
    @Embedded
    val competition: CompetitionEntity,
    @Relation(parentColumn = "id", entityColumn = "competitionId")
    val competitorSubmissions: List<CompetitorSubmissionsDbJoin>
) {
    /**
     * Linear search that returns the first entry whose competitor id equals memberId, or null when
     * none matches or the list is empty.
     */
    fun findByMemberId(memberId: String): CompetitorSubmissionsDbJoin? {
        return competitorSubmissions.find { it.competitor.id == memberId }
    }

    /**
     * Compares the competition and the whole list, so the same entries in another order are not
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CompetitionSubmissionDbJoin) return false

        if (competition != other.competition) return false
        if (competitorSubmissions != other.competitorSubmissions) return false

        return true
    }

    override fun hashCode(): Int {
        var result = competition.hashCode()
        result = 31 * result + competitorSubmissions.hashCode()
        return result
    }

    override fun toString(): String {
        return "CompetitionSubmissionDbJoin(competitionEntity=$competition, competitorSubmissionsDbJoin=$competitorSubmissions)"
    }
}
