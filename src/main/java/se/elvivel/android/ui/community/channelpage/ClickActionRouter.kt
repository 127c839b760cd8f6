package se.elvivel.android.ui.community.channelpage

import android.content.ActivityNotFoundException
import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.postEmptyEvent
import se.mitarix.utils.livedata.postEvent
import se.mitarix.utils.livedata.postUnitEvent
import se.mitarix.utils.showToastResId
import se.elvivel.android.file.SupportedFileType
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.ui.competition.CompetitionLeaderboardListActivity
import se.elvivel.android.ui.competition.EnterContributionDataFragment
import se.elvivel.android.ui.competition.UploadNewData
import se.elvivel.android.ui.community.page.CommunityAnnouncementsFragment
import se.elvivel.android.ui.community.page.CommunityPageActivity
import se.elvivel.android.ui.inbox.InboxCommunitiesFragment
import se.elvivel.android.ui.inbox.InboxContainerFragment
import se.elvivel.android.ui.inbox.InboxPersonasFragment
import se.elvivel.android.ui.inbox.StoriesHorizontalListAdapter
import se.elvivel.android.ui.inbox.aipersonas.AiPersonasListActivity
import se.elvivel.android.ui.misc.debug.DebugAppFeaturesActivity
import se.elvivel.android.ui.qr.DialogAddedToTheGroup
import se.elvivel.android.ui.qr.base.QRScanFragment
import se.elvivel.android.ui.stories.create.ControlEditStoriesView
import se.elvivel.android.ui.stories.create.PageImageIndicatorAdapter
import se.elvivel.android.ui.stories.create.StickerPickDialog
import se.elvivel.android.ui.videoplayer.VideoPlayerActivity
import se.elvivel.android.ui.zendesk.ContactSupportActivity
import se.elvivel.android.util.views.VoteTimerImageDialog

/**
 * One listener serves many screens. actionIndex picks the branch, and owner must be the type that
 * branch casts to, or onClick throws ClassCastException. Any index outside 0..16 goes to the else
 * branch.
 */
class ClickActionRouter(val owner: Any, val actionIndex: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (actionIndex) {
            0 -> {
                val viewModel = (owner as ChannelPageActivity).viewModel
                val join = viewModel.channelJoin
                // Settings open only for a joined member whose settings allow managing. In every
                // other case the click does nothing.
                if (join != null) {
                    val settings = join.memberSettings
                    if (settings != null && settings.canManage) {
                        viewModel.openSettingsEvent.postUnitEvent()
                    }
                }
            }
            1 -> {
                val fragment = owner as CommunityAnnouncementsFragment
                val viewModel = (fragment.activity as CommunityPageActivity).viewModel
                // The community must be loaded before this click, or the !! throws.
                val community = viewModel.community!!
                viewModel.openChannel(community.community.announcementsChannelId, null)
            }
            2 -> {
                val viewModel = (owner as CompetitionLeaderboardListActivity).viewModel
                // Writes the current competition id back into the trigger so its observers run
                // again.
                viewModel.competitionIdTrigger.value = viewModel.competitionId
            }
            3 -> {
                val fragment = owner as EnterContributionDataFragment
                val viewModel = fragment.viewModel
                val name = fragment.binding.nameInput.editText!!.text.toString()
                viewModel.uploadStartedEvent.postEmptyEvent()
                // fileUri, filePath and mimeType must already be set by the time of this click.
                // Each !! throws otherwise, after the upload-started event has been posted.
                val uploadData = UploadNewData(
                    viewModel.fileUri?.toString()!!,
                    name,
                    viewModel.filePath!!,
                    viewModel.mimeType!!,
                    viewModel.competitionId,
                    viewModel.competitionEntity.submissionFileType
                )
                viewModel.uploadNewDataEvent.value = Event(uploadData)
            }
            4 -> {
                val viewModel = (owner as InboxCommunitiesFragment).viewModel
                // Anonymous sessions are sent to sign-up instead of community creation.
                if (!viewModel.currentUser.isLogin()) {
                    viewModel.loginRequiredEvent.postEmptyEvent()
                } else {
                    viewModel.communityCreationEvent.postEmptyEvent()
                }
            }
            5 -> {
                val viewModel = (owner as InboxContainerFragment).viewModel
                viewModel.chatListState.value = false
            }
            6 -> (owner as InboxPersonasFragment).let {
                it.startActivity(Intent(it.requireContext(), AiPersonasListActivity::class.java))
            }
            7 -> (owner as StoriesHorizontalListAdapter.AddStoriesListViewHolder).addStoryListener.onAddStoryClick()
            8 -> (owner as AiPersonasListActivity).finish()
            9 -> {
                val activity = owner as DebugAppFeaturesActivity
                // Only the accepted codes unlock the debug feature list
                if (activity.binding.codeInput.text.toString() != "1208" &&
                    activity.binding.codeInput.text.toString() != "1857"
                ) {
                    Toast.makeText(activity, "Wrong code", Toast.LENGTH_SHORT).show()
                    // A wrong code clears the input so the next try starts empty.
                    activity.binding.codeInput.setText("")
                } else {
                    activity.binding.codeContainer.visibility = View.GONE
                    activity.binding.featuresContainer.visibility = View.VISIBLE
                    // Once unlocked, the code input is gone, so the keyboard is kept hidden.
                    activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                }
            }
            10 -> (owner as DialogAddedToTheGroup).dismiss()
            11 -> (owner as QRScanFragment).scanLauncher.launch(Unit)
            // view must be non-null and carry a tag. The tag's string form names the tool.
            12 -> (owner as ControlEditStoriesView).onToolSelected(view!!.tag.toString())
            13 -> {
                val holder = owner as PageImageIndicatorAdapter.PagePreviewViewHolder
                // The page view's selection moves first, then the callback receives the same
                // position.
                holder.pagesView.setSelectedPosition(holder.bindingAdapterPosition)
                holder.onPageSelected.invoke(holder.bindingAdapterPosition)
            }
            14 -> {
                val dialog = owner as StickerPickDialog
                // The close callback runs before the dialog is dismissed.
                dialog.callback.onClose()
                dialog.dismiss()
            }
            15 -> (owner as VideoPlayerActivity).onBackPressed()
            16 -> {
                val activity = owner as ContactSupportActivity
                val intent = Intent()
                    .setAction(Intent.ACTION_OPEN_DOCUMENT)
                    .setType("*/*")
                    .putExtra(
                        Intent.EXTRA_MIME_TYPES,
                        SupportedFileType.supportedTypes.map { it.mimeType }.toTypedArray()
                    )
                // ACTION_OPEN_DOCUMENT is tried first. If no activity handles it, the same intent
                // is retried as ACTION_GET_CONTENT, keeping its type and MIME extras. The toast is
                // shown only when both fail, and each failure is reported.
                try {
                    activity.startActivityForResult(intent, 54)
                } catch (e: ActivityNotFoundException) {
                    ExceptionReporter.report("Failed ACTION_OPEN_DOCUMENT. No activity found. Falling back.", e)
                    intent.action = Intent.ACTION_GET_CONTENT
                    try {
                        activity.startActivityForResult(intent, 54)
                    } catch (e1: ActivityNotFoundException) {
                        ExceptionReporter.report("Failed ACTION_GET_CONTENT. No activity found.", e1)
                        activity.showToastResId(2131953129)
                    }
                }
            }
            else -> (owner as VoteTimerImageDialog).alertDialog.dismiss()
        }
    }
}
