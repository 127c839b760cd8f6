/*
 * Groups the result and listener callbacks of several screens. Each is a data class that holds its
 * target screen and implements one activity-result or UI listener interface. When the platform
 * invokes a callback, it reads the result and stops on a null or non-OK value. Otherwise it writes
 * into the target's view model or views, or starts another component. No callback keeps any state
 * of its own beyond the target reference.
 */
package se.elvivel.android.ui.chatview.location

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.GoogleMap
import se.elvivel.android.R
import se.elvivel.android.domain.Sticker
import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.ui.chatcreation.userselection.SelectionData
import se.elvivel.android.ui.chatview.composemessage.StickerPackViewPagerAdapter
import se.elvivel.android.ui.community.list.CommunitySpaceFragment
import se.elvivel.android.ui.community.page.CommunityPageActivity
import se.elvivel.android.ui.competition.ChooseFileFragment
import se.elvivel.android.ui.competition.SubmitContributionViewModel
import se.elvivel.android.ui.inbox.InboxContainerFragment
import se.elvivel.android.ui.qr.base.QRScanFragment
import se.elvivel.android.ui.stories.create.ChooseStoryVisibilityBottomDialogActivity
import se.elvivel.android.ui.stories.create.CreateStoryActivity
import se.elvivel.android.ui.stories.create.CreateStoryViewModel
import se.elvivel.android.ui.stories.create.SendStoriesData
import se.elvivel.android.ui.stories.create.StickerPickDialog
import se.elvivel.android.ui.stories.create.StoryVisibilitySelection
import se.elvivel.android.ui.stories.create.UploadStoriesForegroundService
import se.elvivel.android.util.extensions.getContentSize
import se.elvivel.android.util.extensions.getDisplayName

/**
 * Result and UI callbacks used by several screens, one class per screen.
 */
sealed class CallbackDispatcher {

    data class CreateStory1(val target: CreateStoryActivity) :
        ActivityResultCallback<StoryVisibilitySelection?> {
        override fun onActivityResult(result: StoryVisibilitySelection?) {
            // A null result stops here, so nothing is uploaded and the screen stays open.
            val selection = result ?: return

            target.viewBinding.progressBar.visibility = View.VISIBLE

            // Every fragment that implements StoryCreator contributes one draft, in fragment
            // manager order; other fragments are skipped.
            val drafts = target.supportFragmentManager.fragments
                .filterIsInstance<CreateStoryViewModel.StoryCreator>()
                .map(CreateStoryViewModel.StoryCreator::toSendStoryData)

            val intent = Intent(target, UploadStoriesForegroundService::class.java)
            intent.putExtra(
                "data",
                SendStoriesData(
                    allowedViewers = selection,
                    drafts = drafts,
                ),
            )
            // ContextCompat starts this as a foreground service on Android 8.0 and later and as a
            // plain service before that, so the upload can outlive this activity.
            ContextCompat.startForegroundService(target, intent)

            // Finishing right after starting the service closes the screen while the service holds
            // the drafts; the progress bar shown above is visible only until then.
            target.finish()
        }
    }

    data class ChooseStoryVisibility1(val target: ChooseStoryVisibilityBottomDialogActivity) :
        ActivityResultCallback<SelectionData?> {
        override fun onActivityResult(result: SelectionData?) {
            // A null selection leaves the current contacts unchanged.
            val data = result ?: return
            val instance = target.viewModel
            // Clear followed by addAll replaces the selection rather than merging it, so a contact
            // dropped in the picker is removed here too.
            instance.selectedContacts
                .clear()
            instance.selectedContacts
                .addAll(data.fullList)
            // The label counts only hidden contacts: with 5 selected contacts of which 2 are
            // hidden, the string is formatted with 2.
            instance.isLoading
                .value =
                instance.resourceProvider
                    .getString(
                        R.string.save_story_visibility_community_members,
                        instance.selectedContacts
                            .filter(Contact::isHidden)
                            .size,
                    )
        }
    }

    data class ChooseFile1(val target: ChooseFileFragment) :
        ActivityResultCallback<ActivityResult> {
        override fun onActivityResult(result: ActivityResult) {
            with(target) {
                // Any other result code, such as a cancelled picker, leaves the view model
                // untouched.
                if (result.resultCode == Activity.RESULT_OK) {
                    val viewModelInstance = viewModel
                    val dataUri = result.data?.data!!
                    // Name and size both come from the content resolver for the same picked Uri.
                    val fileName = result.data?.data!!.getDisplayName(requireActivity().contentResolver)
                    val sizeUri = result.data?.data!!
                    val fileSize =
                        requireActivity().contentResolver.getContentSize(sizeUri)
                    // This is assigned before the two fields below, so the summary, the stored Uri
                    // and the stored name all describe the same file once this method returns.
                    viewModelInstance.loading.value =
                        SubmitContributionViewModel.CompetitionFile(fileName = fileName, size = fileSize)

                    viewModelInstance.pickedFileUri = dataUri
                    viewModelInstance.fileName = fileName
                }
            }
        }
    }


    data class CommunitySpaceFragment1(val target: CommunitySpaceFragment) :
        ActivityResultCallback<String?> {
        override fun onActivityResult(result: String?) {
            // A null id returns without navigating.
            val communityId = result ?: return

            target.run {
                // Opens the community page with no initial tab chosen.
                CommunityPageActivity.start(
                    context = requireActivity(),
                    communityId = communityId,
                    initialTab = null,
                )
            }
        }
    }


    data class QRScanFragment1(val target: QRScanFragment) :
        ActivityResultCallback<Uri?> {
        override fun onActivityResult(result: Uri?) {
            // The Uri is forwarded as is, including null, so QRScanFragment.onUriPicked decides
            // what an empty pick means.
            QRScanFragment.onUriPicked(target, result)
        }
    }


    data class InboxContainerFragment1(val target: InboxContainerFragment) :
        SearchView.OnCloseListener {
        override fun onClose(): Boolean {
            with(target.viewModel) {
                // Closing the search clears the pending sync flag and sets the FAB state from
                // whether the inbox tab is shown.
                hasPendingSync = false
                fabState.value = isInboxTab()
            }
            // Returning false lets SearchView carry on with its default close behaviour of
            // clearing and collapsing the field.
            return false
        }
    }


    data class StickerPickDialog1(val target: StickerPickDialog) :
        StickerPackViewPagerAdapter.StickerClickListener {
        override fun onStickerClick(sticker: Sticker) {
            target.run {
                // The listener is told before dismiss, so it receives the sticker while the dialog
                // is still attached.
                stickerPickListener.onStickerSelected(sticker)
                dismiss()
            }
        }
    }


    data class ChooseLocationActivity1(val target: ChooseLocationActivity) :
        GoogleMap.OnCameraMoveStartedListener {
        /**
         * Fires on every camera move start, whatever the reason code in event. It slides the
         * button 75 pixels up over 250 ms with the activity's interpolator, and this listener
         * never moves it back.
         */
        override fun onCameraMoveStarted(event: Int) {
            target.binding.button.animate()
                .translationY(-75f)
                .setInterpolator(target.interpolator)
                .setDuration(250)
                .start()
        }
    }
}
