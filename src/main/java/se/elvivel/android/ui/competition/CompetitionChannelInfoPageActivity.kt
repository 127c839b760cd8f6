/*
 * Shows the info page for one competition channel: it reads the channel and competition ids from
 * the intent extras, hands them to the view model, then binds the view model's LiveData to views.
 * One-shot events become toasts, dialogs or new screens. Taps on share, vote, mute, files and menu
 * items call view model methods or post events, and the observers registered in onCreate then
 * react to those events. The activity also implements the share, mute and file-click listener
 * interfaces, so bottom dialogs and the vote layout call back into it.
 */
package se.elvivel.android.ui.competition

import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.dpToPx
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.postEvent
import se.mitarix.utils.showConfirmDialog
import se.mitarix.utils.showToast
import se.mitarix.utils.showToastResId
import se.elvivel.android.R
import se.elvivel.android.databinding.ActivityCompetitionChannelInfoBinding
import se.elvivel.android.db.entity.CompetitionEntity
import se.elvivel.android.domain.MuteTypeV2
import se.elvivel.android.ui.chatview.MessageClickHandlerViewModel
import se.elvivel.android.ui.chatview.views.FileIconView
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.ui.common.MuteV2ClickBottomDialogListener
import se.elvivel.android.ui.common.showMuteDialog
import se.elvivel.android.ui.common.ShareOptionsEnum
import se.elvivel.android.ui.common.ShareSelectionBottomDialogListener
import se.elvivel.android.ui.common.image.SupertextImageRequest
import se.elvivel.android.ui.common.showShareSelectionDialog
import se.elvivel.android.ui.qr.channel.ChannelQRActivity
import se.elvivel.android.ui.videoplayer.VideoPlayerActivity
import se.elvivel.android.util.extensions.ShareUtil
import se.elvivel.android.util.viewFile
import se.elvivel.android.util.views.VoteTimerImageDialog

class CompetitionChannelInfoPageActivity :
    BaseActivity(R.layout.activity_competition_channel_info),
    ShareSelectionBottomDialogListener,
    MuteV2ClickBottomDialogListener,
    CompetitionVoteLayoutFileClickListener {
    private val viewBinding by viewBinding(ActivityCompetitionChannelInfoBinding::bind)
    /**
     * Koin supplies the view model. Its members such as competitionRepository, resourceProvider
     * and the submission entities are read directly by the handlers below.
     */
    val viewModel by viewModel<CompetitionChannelInfoPageViewModel>()

    /**
     * Parses the URL into a Uri and opens the in-app video player. The archived-file listener also
     * calls this for VIDEO submissions.
     */
    override fun onFileClick(url: String) {
        VideoPlayerActivity.start(this, Uri.parse(url))
    }

    override fun onShareOptionSelected(soe: ShareOptionsEnum) {
        // Each choice is tracked before it is acted on, with the enum name as the option value,
        // e.g. {"option" to "SHARE_VIA_LINK"}.
        viewModel.statsModule.trackEvent("competition_channel_share", mapOf("option" to soe.name))
        when (soe) {
            // openQrCodeEvent carries the channel entity, and its observer below opens the
            // channel QR screen.
            ShareOptionsEnum.SHARE_VIA_QR -> viewModel.openQrCodeEvent.postEvent(viewModel.channel)
            // The outcome arrives through shareLinkEvent or shareLinkFailedEvent, whose observers
            // are registered in onCreate.
            ShareOptionsEnum.SHARE_VIA_LINK -> viewModel.onShareLinkClick()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundle = intent?.extras
        // When there are no extras, init is skipped, but every observer and listener below is
        // still set up.
        if (bundle != null) {
            // Both ids are required: the !! throws NullPointerException if either key is missing
            // from the extras.
            viewModel.init(
                channelId = bundle.getString(KEY_CHANNEL_ID)!!,
                competitionId = bundle.getString(KEY_COMPETITION_ID)!!,
                lifecycleOwner = this
            )
        }

        viewModel.muteLabel.observe(this) { titleText -> viewBinding.settingMute.muteLabel.text = titleText }
        viewModel.competitorName.observe(this) { competitorName -> viewBinding.competitorNameView.text = competitorName }
        viewModel.channelName.observe(this) { channelName -> viewBinding.avatar.loadAvatarByChatType(this, 0, channelName) }
        // The emitted value is destructured by position into title and subtitle.
        viewModel.toolbarInfo.observe(this) { (title, subtitle) ->
            viewBinding.toolbar.setTitle(title)
            viewBinding.toolbar.setSubtitle(subtitle)
        }
        viewModel.voteCount.observe(this) { voteCount ->
            viewBinding.votesCountView.text = resources.getQuantityString(R.plurals.n_votes, voteCount, voteCount)
        }

        viewModel.abandonedEvent.observe(this, EventObserver { finish() })
        // A null message is shown as an empty toast, because orEmpty turns null into an empty
        // string.
        viewModel.abandonErrorEvent.observe(this, EventObserver { errorMessage -> showToast(errorMessage.orEmpty()) })

        // The first component controls whether the toggle row is shown, and the second sets the
        // switch position.
        viewModel.allCanPostMode.observe(this) { (isVisible, isEnabled) ->
            viewBinding.settingAddPostToggle.root.isVisible = isVisible
            viewBinding.settingAddPostToggle.toggleSwitch.isChecked = isEnabled
        }

        // Five components are taken by position, so their order must match the emitted type.
        viewModel.archivedFileData.observe(this) { (fileName, fileSize, winner, fileUrl, imagePreview) ->
            viewBinding.archivedFile.setFileName(fileName)
            viewBinding.archivedFile.setFileSize(fileSize)
            viewBinding.archivedFile.binding.winnerIcon.isVisible = winner
            viewBinding.archivedFile.setProgressId(fileUrl)
            viewBinding.archivedFile.setImage(imagePreview)
        }

        viewModel.hasArchivedFile.observe(this) { isPresent ->
            viewBinding.separatorArchive.isVisible = isPresent
            viewBinding.archivedFile.isVisible = isPresent
        }

        viewModel.currentFileData.observe(this) { (fileName, fileSize) ->
            viewBinding.fileName.text = fileName
            viewBinding.fileInfo.text = fileSize
        }

        viewModel.voteButtonState.observe(this) { state -> viewBinding.voteButton.setState(state) }

        // This observer and the imagePreview observer toggle the same three views in opposite
        // ways, so whichever emits last decides between the text icon and the thumbnail.
        viewModel.submissionText.observe(this) { submissionText ->
            viewBinding.videoIcon.isVisible = false
            viewBinding.playIcon.isVisible = false
            viewBinding.fileIcon.isVisible = true

            viewBinding.fileIcon.setIcon(R.drawable.md_ic_text)
            viewBinding.fileIcon.setProgressId(submissionText)
        }
        viewModel.imagePreview.observe(this) { imageUrl ->
            viewBinding.videoIcon.isVisible = true
            viewBinding.playIcon.isVisible = true
            viewBinding.fileIcon.isVisible = false

            // The 3 dp radius is converted to pixels for this screen and applied to all four
            // corners.
            val cornerRadius = 3.dpToPx(this).toFloat()
            val request = SupertextImageRequest.fromContext(this, imageUrl)
            // Setting skipMemoryCache to false lets the thumbnail load from and be stored in the
            // memory cache.
            request.options.skipMemoryCache = false
            request.setRoundedCorners(cornerRadius, cornerRadius, cornerRadius, cornerRadius)
            request.loadIntoView(viewBinding.videoIcon)
        }

        viewModel.shareLinkEvent.observe(this, EventObserver { link -> ShareUtil.shareText(this, link) })

        // This observer uses a plain lambda rather than EventObserver, so the dialog appears for
        // every delivered value whatever hasBeenHandled holds. Only the two buttons mark the event
        // as handled. The dialog cannot be cancelled, so the user must choose Retry, which calls
        // onShareLinkClick again, or Cancel.
        viewModel.shareLinkFailedEvent.observe(this) { event ->
            showConfirmDialog(
                message = getString(R.string.get_share_failed),
                positiveRes = R.string.retry,
                negativeRes = R.string.cancel,
                cancelable = false,
                onPositive = {
                    event.hasBeenHandled = true
                    viewModel.onShareLinkClick()
                },
                onNegative = {
                    event.hasBeenHandled = true
                }
            )
        }

        viewModel.openQrCodeEvent.observe(this, EventObserver { channelEntity ->
            ChannelQRActivity.startChannelQR(this, channelEntity)
        })

        // abandonCompetitionDialogEvent carries the abandon message. The abandon request is sent only from the
        // positive button; dismissing or cancelling does nothing.
        viewModel.abandonCompetitionDialogEvent.observe(this, EventObserver { message ->
            val builder = AlertDialog.Builder(this)
                .setMessage(message)
                .setTitle(getString(R.string.title_done))
                .setPositiveButton(R.string.competition_confirm_selected_abandon_competition_label) { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    viewModel.onConfirmAbandonCompetitionClicked()
                }
                .setNegativeButton(R.string.cancel) { dialogInterface, _ ->
                    dialogInterface.dismiss()
                }
            builder.show()
        })

        viewBinding.shareButton.setOnClickListener { viewModel.onShareClick() }
        viewBinding.voteButton.setOnLikeClickListener {
            // The vote result is reported back through voteButtonState, voteErrorEvent and
            // voteDialogEvent, which are observed in this method.
            viewModel.voteButtonClicked()
        }
        viewBinding.settingMute.root.setOnClickListener { viewModel.onMuteClick() }
        // The mute choice returns through onMuteTypeSelected, which forwards it to onMuteSelected.
        viewModel.showMuteOptionsEvent.observe(this, EventObserver { showMuteDialog() })

        viewModel.showShareOptionsEvent.observe(this, EventObserver { showShareSelectionDialog() })

        viewModel.voteErrorEvent.observe(this, EventObserver { msg -> showToast(msg.orEmpty()) })

        viewModel.voteDialogEvent.observe(this, EventObserver { voteDialogData ->
            VoteTimerImageDialog(this).showVoteData(voteDialogData)
        })

        // A tap on the thumbnail opens the last submission. The file icon below does the same only
        // on a long press.
        viewBinding.videoIcon.setOnClickListener { viewModel.openLastSubmissionFile(this) }

        viewBinding.fileIcon.fileIconClickListener = object : FileIconView.FileIconClickListener {
            override fun onClick() {
                // A tap cancels the running download of the last submission's file, and a long
                // press opens it.
                val fileUrl = viewModel.lastSubmissionEntity.fileUrl
                viewModel.competitionRepository.cancelCompetitionDownload(fileUrl)
            }

            override fun onLongClick() {
                viewModel.openLastSubmissionFile(this@CompetitionChannelInfoPageActivity)
            }
        }

        // The mute row is shown only while channelMembership emits true. The settings separator
        // follows isChannelMember on its own.
        viewModel.channelMembership.observe(this) { isCompetitor -> viewBinding.settingMute.root.isVisible = isCompetitor }
        viewModel.isChannelMember.observe(this) { isVisible -> viewBinding.separatorSettings.isVisible = isVisible }

        // The first lambda opens the first submission and the second cancels its download. Video
        // submissions go to the in-app player; other types are opened through the repository.
        viewBinding.archivedFile.listenOpenFile({
            if (viewModel.competitionEntity.submissionFileType == CompetitionEntity.SubmissionFileType.VIDEO) {
                val fileUrl = viewModel.firstSubmissionEntity.fileUrl
                onFileClick(fileUrl)
            } else {
                val submissionId = viewModel.firstSubmissionEntity.id
                val fileUrl = viewModel.firstSubmissionEntity.fileUrl
                // Non-video submissions are downloaded by submission id and URL, and this activity
                // is passed along with them.
                viewModel.competitionRepository.downloadEssayCompetition(submissionId, fileUrl, this)
            }
        }, {
            val fileUrl = viewModel.firstSubmissionEntity.fileUrl
            viewModel.competitionRepository.cancelCompetitionDownload(fileUrl)
        })

        // The toolbar becomes the action bar. Its home button shows a clear icon, and
        // onOptionsItemSelected handles that button by finishing.
        setSupportActionBar(viewBinding.toolbar.toolbarView)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.setHomeButtonEnabled(true)
            actionBar.setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp)
        }
    }

    override fun onMuteTypeSelected(muteType: MuteTypeV2) {
        viewModel.onMuteSelected(muteType)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The observer rebuilds the menu on each isCompetitor change: it clears the menu and
        // inflates it only for competitors. Non-competitors therefore get an empty menu, and
        // findItem returns null, which the ?. skips.
        viewModel.isCompetitor.observe(this) { isCompetitor ->
            menu.clear()
            if (isCompetitor) menuInflater.inflate(R.menu.fragment_competition_channel_info_page_menu, menu)
            menu.findItem(R.id.share)?.isVisible = isCompetitor
        }
        // The return value comes from the superclass; the menu items themselves are filled in by
        // the observer.
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The share menu item does not share. It asks for confirmation to abandon the
            // competition through abandonCompetitionDialogEvent.
            R.id.share -> {
                // An activeStage above 1 selects the staged message, e.g. stage 2 gives
                // abandon_competition_message_stages, while stage 1 or 0 gives
                // abandon_competition_message.
                val message = if (viewModel.competitionEntity.activeStage > 1) {
                    viewModel.resourceProvider.getString(R.string.abandon_competition_message_stages)
                } else {
                    viewModel.resourceProvider.getString(R.string.abandon_competition_message)
                }
                // The observer registered in onCreate turns this event into the confirmation
                // dialog.
                viewModel.abandonCompetitionDialogEvent.postEvent(message)
                true
            }

            android.R.id.home -> {
                // Returning true marks the home press as handled after the activity finishes.
                finish(); true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * The document's file and MIME type are passed to viewFile.
     */
    override fun onOpenLocalDocumentClick(document: MessageClickHandlerViewModel.OpenLocalDocument) {
        viewFile(document.file, document.mimeType)
    }

    companion object {
        /**
         * These extras keys are read in onCreate, and both values must be present whenever extras
         * exist.
         */
        private const val KEY_CHANNEL_ID = "channel_id"
        private const val KEY_COMPETITION_ID = "competition_id"
    }
}
