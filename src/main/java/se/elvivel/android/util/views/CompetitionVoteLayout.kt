/*
 * Shows one competition submission: file size with vote count, a stage title, a like button, a
 * share button, and either a video preview or a file icon. setState takes one of three UiStates
 * variants and sets the text and visibility for it. openFile and
 * CompetitionVoteLayoutOpenFileListener read the uiState and fileId that setState stores, so
 * setState must run before either is used. The repository is injected lazily through Koin.
 */
package se.elvivel.android.util.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import org.koin.java.KoinJavaComponent
import se.mitarix.utils.dpToPx
import se.elvivel.android.R
import se.elvivel.android.databinding.CompetitionVoteLayoutBinding
import se.elvivel.android.db.entity.CompetitionEntity
import se.elvivel.android.db.entity.SubmissionEntity
import se.elvivel.android.repository.CompetitionRepository
import se.elvivel.android.ui.common.image.SupertextImageRequest
import se.elvivel.android.ui.competition.CompetitionVoteLayoutFileClickListener
import se.elvivel.android.util.extensions.formatFileSize

class CompetitionVoteLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs, 0) {
    /**
     * Lazy Koin lookup, resolved from the global Koin context on first access.
     * CompetitionVoteLayoutOpenFileListener reads it to cancel downloads.
     */
    val competitionRepository: CompetitionRepository by KoinJavaComponent.inject(CompetitionRepository::class.java)
    private val viewBinding: CompetitionVoteLayoutBinding
    lateinit var uiState: UiStates
    /**
     * Holds the submission's fileUrl, which is the progress key on fileIcon and the key for
     * cancelling a download.
     */
    lateinit var fileId: String

    init {
        // Inflating with this view as root attaches the layout's children to it, and bind then
        // looks them up.
        LayoutInflater.from(context).inflate(R.layout.competition_vote_layout, this)
        viewBinding = CompetitionVoteLayoutBinding.bind(this)
        viewBinding.fileIcon.setIcon(R.drawable.ic_document)
    }


    private fun setImage(state: UiStates) {
        var isVideoFile = state.type == CompetitionEntity.SubmissionFileType.VIDEO

        // Only a video with a preview URL gets a thumbnail; a video without one falls back to the
        // document icon.
        if (isVideoFile && state.submissionEntity.previewUrl != null) {
            // A 3 dp radius converted to pixels for the current screen density.
            val cornerRadius: Float = 3.dpToPx(context).toFloat()

            SupertextImageRequest
                .fromContext(context, state.submissionEntity.previewUrl!!)
                .also { it.options.videoFrame = true }
                .also {
                    it.setRoundedCorners(
                        cornerRadius,
                        cornerRadius,
                        cornerRadius,
                        cornerRadius
                    )
                }
                .loadIntoView(viewBinding.videoIcon)

            viewBinding.videoIcon.visibility = View.VISIBLE
            viewBinding.playIcon.visibility = View.VISIBLE
            // INVISIBLE rather than GONE keeps fileIcon's space in the layout while the thumbnail
            // is shown.
            viewBinding.fileIcon.visibility = View.INVISIBLE
        } else {
            viewBinding.videoIcon.visibility = View.GONE
            viewBinding.playIcon.visibility = View.GONE
            viewBinding.fileIcon.visibility = View.VISIBLE

            if (isVideoFile) {
                viewBinding.fileIcon.setIcon(R.drawable.ic_document)
            } else {
                // Every non-video type gets the PDF icon.
                viewBinding.fileIcon.setIcon(R.drawable.ic_file_pdf)
            }
        }
    }

    internal fun openFile(openFileClickListener: CompetitionVoteLayoutFileClickListener) {
        // A video goes to the listener directly by URL. Any other file goes through the repository
        // download, keyed by submission id and URL, which receives the listener.
        if (uiState.type == CompetitionEntity.SubmissionFileType.VIDEO) {
            openFileClickListener.onFileClick(uiState.submissionEntity.fileUrl)
        } else {
            competitionRepository.downloadEssayCompetition(uiState.submissionEntity.id, uiState.submissionEntity.fileUrl, openFileClickListener)
        }
    }


    fun setState(state: UiStates) {
        uiState = state
        fileId = state.submissionEntity.fileUrl

        viewBinding.fileIcon.setProgressId(fileId)

        val votes = state.submissionEntity.votes
        // Builds "<formatted size> (<votes plural>)". votes is both the quantity that selects the
        // plural form and the format argument, so 1 and 5 votes can pick different strings.
        val fileSizeText = (state.submissionEntity.fileSize.formatFileSize() + " (" +
                context.resources.getQuantityString(
                    R.plurals.competition_votes_plural,
                    votes,
                    votes
                ) +
                ")")
        viewBinding.fileDetails.text = fileSizeText


        if (state is UiStates.ActiveVote) {
            // A non-null nextVoteTimeMs switches the button to a timer for that value; null shows
            // the like state.
            val voteButtonState = if (state.submissionEntity.nextVoteTimeMs != null) {
                VoteButton.VoteButtonState.ShowTimerState(state.submissionEntity.nextVoteTimeMs!!)
            } else {
                VoteButton.VoteButtonState.ShowLikeState
            }

            viewBinding.fileName.text = context.getString(
                R.string.competition_stage_title,
                state.submissionEntity.stage.toString()
            )

            viewBinding.fileName.isVisible = true

            viewBinding.submitSecondStepFile.isVisible = false
            viewBinding.shareButton.isVisible = true
            viewBinding.likeButton.setState(voteButtonState)

            setImage(state)

        } else if (state is UiStates.Finished) {
            viewBinding.fileName.text = context.getString(
                R.string.competition_stage_title,
                state.submissionEntity.stage.toString()
            )

            viewBinding.fileName.isVisible = true
            viewBinding.submitSecondStepFile.isVisible = false
            viewBinding.shareButton.isVisible = true
            // A finished submission shows the same title and share button as an active vote, but
            // no vote button.
            viewBinding.likeButton.setState(VoteButton.VoteButtonState.HideButtonState)

            setImage(state)
        } else if (state is UiStates.MeNotUploadedFile) {
            viewBinding.fileName.isVisible = false
            viewBinding.shareButton.isVisible = false
            viewBinding.submitSecondStepFile.isVisible = true
            // setImage is not called in this branch, so all three icons are hidden directly.
            viewBinding.fileIcon.visibility = View.GONE
            viewBinding.videoIcon.visibility = View.GONE
            viewBinding.playIcon.visibility = View.GONE
            viewBinding.likeButton.setState(VoteButton.VoteButtonState.HideButtonState)
            // The upload prompt names the next stage; for example, stage 1 gives "2".
            viewBinding.submitSecondStepFile.text = context.getString(
                R.string.competition_upload_file_background,
                (uiState.submissionEntity.stage + 1).toString()
            )
        }
    }

    /**
     * Each variant carries the file type and the submission. setState chooses its layout by which
     * variant it receives, and the data classes give value equality.
     */
    sealed class UiStates(open val type: CompetitionEntity.SubmissionFileType, open val submissionEntity: SubmissionEntity) {
        data class ActiveVote(
            override val type: CompetitionEntity.SubmissionFileType,
            override val submissionEntity: SubmissionEntity,
        ) : UiStates(type, submissionEntity)

        data class Finished(
            override val type: CompetitionEntity.SubmissionFileType,
            override val submissionEntity: SubmissionEntity,
        ) : UiStates(type, submissionEntity)

        data class MeNotUploadedFile(
            override val type: CompetitionEntity.SubmissionFileType,
            override val submissionEntity: SubmissionEntity,
        ) : UiStates(type, submissionEntity)
    }
}
