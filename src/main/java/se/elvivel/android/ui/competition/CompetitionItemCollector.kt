/*
 * Converts each emitted list of competitor channel joins into a list of competition items and
 * forwards it downstream, one output list per input list and in the same order.
 */
package se.elvivel.android.ui.competition

import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.entity.SubmissionStatus
import se.elvivel.android.db.entity.join.ChannelCompetitorDataDbJoin
import se.elvivel.android.ui.community.page.CompetitionItem

internal class CompetitionItemCollector(
    private val downstream: FlowCollector<List<CompetitionItem>>
) :
    FlowCollector<List<ChannelCompetitorDataDbJoin>> {

    override suspend fun emit(value: List<ChannelCompetitorDataDbJoin>) {
        val competitionItemList = value.map {
            // The like count and every flag come from the latest submission only: passed marks a
            // winner, any status but in progress counts as completed, and a non-null own vote
            // count marks it liked.
            val latestSubmission = it.competitorEntity.getLatestSubmission()
            CompetitionItem(
                id = it.channel.channelId,
                title = it.competitorEntity.competitor.name,
                likesCount = latestSubmission.votes,
                avatarImageUrl = it.channel.avatarImageUrl,
                isWinner = latestSubmission.status ==
                        SubmissionStatus.PASSED,
                isLiked = latestSubmission.myVoteCount != null,
                isCompleted = latestSubmission.status !=
                        SubmissionStatus.IN_PROGRESS,
                channelEntity = it.channel,
            )
        }

        downstream.emit(competitionItemList)
    }
}
