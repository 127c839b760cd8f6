/*
 * Maps a stream of competitor-channel join rows into list items for the competitions screen.
 * toItemFlow wraps the upstream in a Flow whose collect handles each emitted list in two steps. It
 * first posts to the view model's emptyState whether the list is empty. It then emits one item per
 * row, built from that competitor's stage-1 submission and its channel. Nothing runs until a
 * collector starts collecting.
 */
package se.elvivel.android.ui.community.page

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.db.entity.SubmissionStatus
import se.elvivel.android.db.entity.join.ChannelCompetitorDataDbJoin

fun Flow<List<ChannelCompetitorDataDbJoin>>.toItemFlow(
    viewModel: CompetitionsListViewModel
): Flow<List<CompetitionItem>> {
    return CompetitionChannelsFlow(this, viewModel)
}

private class CompetitionChannelsFlow(
    private val upstream: Flow<List<ChannelCompetitorDataDbJoin>>,
    private val viewModel: CompetitionsListViewModel
) :
    Flow<List<CompetitionItem>>  {
    override suspend fun collect(collector: FlowCollector<List<CompetitionItem>>) {
        upstream.collect { rawChannels ->
            viewModel.emptyState.postEvent(rawChannels.isEmpty())
            // isWinner holds only for the PASSED status, while isCompleted holds for every status
            // except IN_PROGRESS.
            collector.emit(rawChannels.map { rawSubmissions ->
                val submission =
                    rawSubmissions.competitorEntity.submissionsEntities.firstOrNull { it.stage == 1 }!!
                val channel = rawSubmissions.channel
                // isLiked is false for both a null and a zero myVoteCount. For example, a
                // myVoteCount of 2 gives true.
                CompetitionItem(
                    id = channel.channelId,
                    title = rawSubmissions.competitorEntity.competitor.name,
                    likesCount = submission.votes,
                    avatarImageUrl = channel.avatarImageUrl,
                    isWinner = submission.status == SubmissionStatus.PASSED,
                    isLiked = submission.myVoteCount != null && submission.myVoteCount != 0,
                    isCompleted = !(submission.status == SubmissionStatus.IN_PROGRESS),
                    channelEntity = channel
                )
            })
        }
    }

}
