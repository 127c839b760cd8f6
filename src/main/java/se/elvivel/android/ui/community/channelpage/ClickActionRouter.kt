/*
 * Turns a click into one screen action, chosen by the integer index fixed when the listener is
 * built. The untyped owner is cast in each branch to the screen, fragment, dialog or view holder
 * that the index expects, so an owner that does not match its index throws ClassCastException only
 * when the click happens. Most branches either post an event or set a value on the owner's view
 * model for its observers to act on, start an activity, or close the owner. Indexes 0 to 16 have
 * their own branches, and every other index is treated as a VoteTimerImageDialog.
 */
package se.elvivel.android.ui.community.channelpage

import android.content.ActivityNotFoundException
import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import se.elvivel.android.R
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
 * One instance is attached per clickable view; owner and actionIndex never change after
 * construction, so the branch and its target are decided when the listener is created.
 */
class ClickActionRouter(val owner: Any, val actionIndex: Int) : View.OnClickListener {

    /**
     * The clicked view is nullable and only branch 12 reads it, through !!, so a null view fails
     * only there.
     */
    override fun onClick(view: View?) {
        when (actionIndex) {
            0 -> {
                val viewModel = (owner as ChannelPageActivity).viewModel
                val join = viewModel.channelJoin
                // The avatar picker opens only for a joined member whose settings allow managing the
                // channel info. In every other case the click does nothing.
                if (join != null) {
                    val settings = join.memberChannelSettings
                    if (settings.permissionManageChannelInfo) {
                        // The event carries only the channel id; whoever observes
                        // openAvatarPickerEvent works out which channel to edit from that id.
                        viewModel.openAvatarPickerEvent.postEvent(join.channel.channelId)
                    }
                }
            }
            1 -> {
                val fragment = owner as CommunityAnnouncementsFragment
                val viewModel = (fragment.activity as CommunityPageActivity).viewModel
                // The !! requires that the community has already been loaded into the activity's
                // view model; if it hasn't, this click throws instead of opening the chat.
                val community = viewModel.communityJoin!!
                viewModel.openChat(community.community.announcementsConvId, null)
            }
            2 -> {
                val viewModel = (owner as CompetitionLeaderboardListActivity).viewModel
                // Writes the current competition id into the trigger whose observer opens the
                // submission form.
                viewModel.openContributionForm.value = viewModel.competitionId
            }
            3 -> {
                val fragment = owner as EnterContributionDataFragment
                val viewModel = fragment.viewModel
                // The !! requires the text input layout to wrap an EditText; an empty field still
                // passes as an empty name.
                val name = fragment.viewBinding.textInputLayout.editText!!.text.toString()
                viewModel.showNoFileError.postUnitEvent()
                // pickedFileUri and fileName must already be set by the time of this click.
                // Each !! throws otherwise, after the upload-started event has been posted.
                val uploadData = UploadNewData(
                    viewModel.pickedFileUri?.toString()!!,
                    name,
                    viewModel.fileName!!,
                    viewModel.fileDisplayName,
                    viewModel.competitionId,
                    viewModel.competitionEntity.submissionFileType
                )
                // The view model gets the whole upload description as a single event, and the
                // screen observing uploadNewEvent handles it once.
                viewModel.uploadNewEvent.value = Event(uploadData)
            }
            4 -> {
                val viewModel = (owner as InboxCommunitiesFragment).viewModel
                // Users not logged in are sent to login instead of community creation.
                if (!viewModel.currentUser.isLoggedIn()) {
                    // Only one of the two events is posted for each click, never both.
                    viewModel.loginRequiredEvent.postUnitEvent()
                } else {
                    viewModel.communityCreationEvent.postUnitEvent()
                }
            }
            5 -> {
                val viewModel = (owner as InboxContainerFragment).viewModel
                viewModel.chatListState.value = false
            }
            // requireContext throws if the fragment is no longer attached when the click arrives.
            6 -> (owner as InboxPersonasFragment).let {
                it.startActivity(Intent(it.requireContext(), AiPersonasListActivity::class.java))
            }
            6 -> (owner as InboxPersonasFragment).let { it.startActivity(Intent(it.requireContext(), AiPersonasListActivity::class.java)) }
            // The adapter adds no behaviour of its own here and forwards the click to the listener
            // held by the holder.
            7 -> (owner as StoriesHorizontalListAdapter.AddStoriesListViewHolder).listener.onAddStoryClicked()
            8 -> (owner as AiPersonasListActivity).finish()
            9 -> {
                val activity = owner as DebugAppFeaturesActivity
                // Only the accepted codes unlock the debug feature list
                if (activity.viewBinding.codeInput.text.toString() != "1208" &&
                    activity.viewBinding.codeInput.text.toString() != "1857"
                ) {
                    Toast.makeText(activity, "Wrong code", Toast.LENGTH_SHORT).show()
                    // A wrong code clears the field so the next attempt starts from empty, and the
                    // code screen stays visible.
                    activity.viewBinding.codeInput.setText("")
                } else {
                    // Accepting a code swaps the code container for the feature list and keeps the
                    // keyboard hidden on this window.
                    activity.viewBinding.codeContainer.visibility = View.GONE
                    activity.viewBinding.featuresContainer.visibility = View.VISIBLE
                    activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                }
            }
            10 -> (owner as DialogAddedToTheGroup).dismiss()
            // The launcher takes no input, so Unit is passed.
            11 -> (owner as QRScanFragment).qrImageLauncher.launch(Unit)
            // A view with no tag still reaches handleClick, because Kotlin's nullable toString
            // turns a null tag into the text "null".
            12 -> (owner as ControlEditStoriesView).handleClick(view!!.tag.toString())
            13 -> {
                val holder = owner as PageImageIndicatorAdapter.PagePreviewViewHolder
                // The preview listener hears the click first, then the selection callback receives
                // the same position.
                holder.previewClickListener.onPreviewClicked(holder.bindingAdapterPosition)
                // bindingAdapterPosition can be RecyclerView.NO_POSITION (-1) if the holder is no
                // longer bound, and both receivers would then get -1.
                holder.onSelected.invoke(holder.bindingAdapterPosition)
            }
            14 -> {
                val dialog = owner as StickerPickDialog
                // The listener is told about the close before the dialog goes away, so it runs
                // while the dialog still exists.
                dialog.actionsListener.onClose()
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
                        SupportedFileType.ALL_TYPES.map { it.mimeType }.toTypedArray()
                    )
                try {
                    // Both attempts use request code 54, so the activity's result handling sees
                    // the same code whichever picker answers.
                    activity.startActivityForResult(intent, 54)
                } catch (e: ActivityNotFoundException) {
                    ExceptionReporter.report("Failed ACTION_OPEN_DOCUMENT. No activity found. Falling back.", e)
                    // Only the action is changed for the retry; the type and MIME extras carry
                    // over to ACTION_GET_CONTENT.
                    intent.action = Intent.ACTION_GET_CONTENT
                    try {
                        activity.startActivityForResult(intent, 54)
                    } catch (e1: ActivityNotFoundException) {
                        ExceptionReporter.report("Failed ACTION_GET_CONTENT. No activity found.", e1)
                        // Each failure is reported separately, and the user sees this toast only
                        // when neither picker can be started.
                        activity.showToastResId(R.string.no_file_picker_found)
                    }
                }
            }
            else -> (owner as VoteTimerImageDialog).dialog.dismiss()
        }
    }
}
