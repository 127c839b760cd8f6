/*
 * Maps each emitted joined row onto the view model's fields, then emits null downstream so the
 * outer flow gets one emission per row. A null row skips the mapping and still emits null. It runs
 * in the asLiveData coroutine, which by default is on the main dispatcher, so setting
 * LiveData.value directly is allowed there.
 */
package se.elvivel.android.ui.competition

import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.R
import se.elvivel.android.db.entity.CompetitionEntity
import se.elvivel.android.db.entity.SubmissionStatus
import se.elvivel.android.db.entity.join.ChannelMemberCommunityDbJoin
import se.elvivel.android.util.extensions.formatFileSize
import se.elvivel.android.util.views.VoteButton

class InitMapOnNotNullCollector<T>(
    val collector: FlowCollector<Nothing?>,
    val viewModel: CompetitionChannelInfoPageViewModel
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // Unchecked cast; InitMapOnNotNullLambda passes only ChannelMemberCommunityDbJoin rows.
        val it = value as ChannelMemberCommunityDbJoin?

        if (it != null) {
            // A row without competitorSubmissions throws here.
            val submissions = it.competitorSubmissions!!
            val latestSubmission = submissions.getLatestSubmission()
            // Needs a stage-1 submission, else this throws; the same entry backs
            // firstSubmissionEntity.
            viewModel.winningSubmission = submissions.submissionsEntities.firstOrNull { it.stage == 1 }!!
            viewModel.lastSubmissionEntity = latestSubmission
            val channel = it.channel
            val channelId = channel.oldId
            val competition = submissions.competition
            viewModel.competitionEntity = competition
            viewModel.channel = channel
            val competitor = submissions.competitor
            viewModel.competitor = competitor
            // IN_PROGRESS with a next vote time shows the timer, IN_PROGRESS without one shows the
            // like state, and any other status hides the button.
            if (latestSubmission.status == SubmissionStatus.IN_PROGRESS) {
                latestSubmission.nextVoteTimeMs?.let {
                    viewModel.voteButtonState.value = VoteButton.VoteButtonState.ShowTimerState(it)
                } ?: let {
                    viewModel.voteButtonState.value = VoteButton.VoteButtonState.ShowLikeState
                }
            } else {
                viewModel.voteButtonState.value = VoteButton.VoteButtonState.HideButtonState
            }
            // The subtitle becomes an empty string when the row has no community.
            viewModel.toolbarInfo.value =
                CompetitionChannelInfoPageViewModel.ToolbarInfo(competitor.name, it.community?.communityName ?: "")
            viewModel.competitorName.value = competitor.name
            viewModel.channelName.value = channel.avatarImageUrl
            viewModel.voteCount.value = latestSubmission.votes
            // The title is formatted with the competitor name and the latest stage; for example,
            // stage 2 yields the stage-2 title.
            viewModel.currentFileData.value = CompetitionChannelInfoPageViewModel.CurrentFileData(
                viewModel.resourceProvider.getFormattedString(
                    R.string.submission_the_title,
                    competitor.name,
                    submissions.getLatestSubmission().stage
                ),
                latestSubmission.fileSize.formatFileSize()
            )

            // True when the current user is the competitor, comparing by id.
            viewModel.isCompetitor.value = competitor.id == viewModel.currentUser.userIdSt3
            // Essays show fileUrl as text. Other types show previewUrl as an image when it exists,
            // otherwise fileUrl as text. Neither field is cleared, so an earlier value stays.
            if (competition.submissionFileType == CompetitionEntity.SubmissionFileType.ESSAY) {
                viewModel.submissionText.value = latestSubmission.fileUrl
            } else {
                val previewUrl = latestSubmission.previewUrl
                if (previewUrl != null) {
                    viewModel.imagePreview.value = previewUrl
                } else {
                    viewModel.submissionText.value = latestSubmission.fileUrl
                }
            }

            // Member settings mark channel membership; only then is the mute label read from the
            // channel's mute type.
            val settings = it.memberChannelSettings
            if (settings != null) {
                viewModel.muteLabel.value =
                    viewModel.resourceProvider.getString(channel.muteType.titleResId)
                viewModel.channelMembership.value = true
            } else {
                viewModel.channelMembership.value = false
            }

            viewModel.allCanPostMode.value = CompetitionChannelInfoPageViewModel.AllCanPostModeData()
            viewModel.isChannelMember.value = settings != null

            // Shown only with two or more submissions. For example, with stages 1 and 2 the
            // archived card is stage 1, titled with number 1.
            if (submissions.submissionsEntities.size > 1) {
                // The first-stage submission is shown as the archived file
                val fileData = submissions.submissionsEntities.firstOrNull { it.stage == 1 }!!
                viewModel.hasArchivedFile.value = true
                viewModel.archivedFileData.value = CompetitionChannelInfoPageViewModel.ArchivedFileData(
                    viewModel.resourceProvider.getFormattedString(
                        R.string.submission_the_title, competitor.name, 1
                    ),
                    fileData.fileSize.formatFileSize(),
                    (fileData.status == SubmissionStatus.PASSED),
                    fileData.fileUrl,
                    fileData.previewUrl
                )
            } else {
                viewModel.hasArchivedFile.value = false
            }
        }
        // Emitted for every row, null or not.
        collector.emit(null)

    }
}
