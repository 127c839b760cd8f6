package se.elvivel.android.ui.competition

import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.entity.SubmissionStatus
import se.elvivel.android.db.entity.join.ChannelCompetitorDataDbJoin
import se.elvivel.android.ui.community.page.CompetitionItem

internal class CompetitionItemCollector(
    private val downstream: FlowCollector<List<CompetitionItem>>
) :
    FlowCollector<List<ChannelCompetitorDataDbJoin>> {

    /**
     * Builds one item per row, in upstream order, and forwards the whole list as a single
     * emission. An empty list is forwarded as empty.
     */
    override suspend fun emit(value: List<ChannelCompetitorDataDbJoin>) {
        val competitionItemList = value.map {
            // Every flag below comes from the latest submission only. Status and votes from
            // earlier stages are ignored.
            val latestSubmission = it.competitorEntity.getLatestSubmission()
            CompetitionItem(
                id = it.channel.channelId,
                competitorName = it.competitorEntity.competitor.name,
                votes = latestSubmission.votes,
                imageUrl = it.channel.avatarImageUrl,
                isPassed = latestSubmission.status ==
                        SubmissionStatus.PASSED,
                isAlreadyVotedFor = latestSubmission.myVoteCount != null,
                shouldShowVote = latestSubmission.status !=
                        SubmissionStatus.IN_PROGRESS,
                channelDbTo = it.channel,
            )
        }

        downstream.emit(competitionItemList)
    }
}
