package se.elvivel.android.imagesviewer

import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.google.android.material.snackbar.Snackbar
import se.elvivel.android.communication.WssStatus
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.ui.attachmenthistory.AttachmentHistoryActivity
import se.elvivel.android.ui.chatcreation.ChatCreationContactsDataAdapter
import se.elvivel.android.ui.common.image.SupertextImageRequest
import se.elvivel.android.ui.common.pickavatar.PickImageFragment
import se.elvivel.android.ui.community.page.CommunityAnnouncementsFragment
import se.elvivel.android.ui.inbox.InboxChatsFragment
import se.elvivel.android.ui.inbox.InboxContainerFragment
import se.elvivel.android.ui.intro.UserDataFormFragment
import se.elvivel.android.ui.png.DispatchClickListener
import se.elvivel.android.ui.qr.personal.PersonalQRFragment

/**
 * One observer serves several screens. kind picks the branch and fixes the types that target and
 * value are cast to. A mismatch throws ClassCastException on the first change, and any kind
 * outside 0–7 falls to the PersonalQRFragment branch.
 */
class FragmentCallbackObserver(
    private val target: Any,
    private val kind: Int,
) : Observer<Any> {
    override fun onChanged(value: Any?) {
        when (kind) {
            // ImageVisualizerFragment:
            0 -> {
                val fragment = target as ImageVisualizerFragment
                val request = SupertextImageRequest.load(fragment, value as Uri)
                val options = request.options
                // These options are set before into(), which starts the load, so they apply to
                // this request.
                options.dontTransform = true
                options.originalSize = true
                request.into(fragment.viewBinding.imageView)
            }
            // AttachmentHistoryActivity:
            1 -> (target as AttachmentHistoryActivity).viewBinding.toolbar.subtitle = value as String?
            // ChatCreationContactsDataAdapter:
            2 -> (target as ChatCreationContactsDataAdapter).setContacts(
                (value as List<Nothing>),
                true
            )
            // PickImageFragment:
            3 -> {
                val fragment = target as PickImageFragment
                // A null value throws here instead of counting as false.
                if (value as Boolean) {
                    fragment.loadingDialog.show()
                } else {
                    fragment.loadingDialog.dismiss()
                }
            }
            // CommunityAnnouncementsFragment:
            4 -> {
                val fragment = target as CommunityAnnouncementsFragment
                if (value as Boolean) {
                    // The returned mode is kept so that finishActionMode can end it later.
                    fragment.actionMode = (fragment.activity as AppCompatActivity)
                        .startSupportActionMode(fragment.actionModeController)
                } else {
                    fragment.finishActionMode()
                }
            }
            // InboxChatsFragment:
            5 -> (target as InboxChatsFragment).inboxAdapter.notifyDataSetChanged()
            // InboxContainerFragment:
            6 -> (target as InboxContainerFragment).viewBinding.toolbar.setConnectionStatus(value as WssStatus)
            // UserDataFormFragment:
            7 -> (target as UserDataFormFragment).viewBinding.avatarImage.setImageResource(2131231097)
            // PersonalQRFragment:
            else -> {
                val fragment = target as PersonalQRFragment
                val chatId = value as ChatID
                val container = fragment.binding.container
                val snackbar = Snackbar.make(
                    container,
                    container.resources.getText(2131953243),
                    Snackbar.LENGTH_LONG
                )
                // The action passes this change's chat id to the fragment through
                // DispatchClickListener kind 1.
                snackbar.setAction(2131952711, DispatchClickListener(1, fragment, chatId))
                snackbar.show()
            }
        }
    }
}
