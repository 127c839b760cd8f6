/*
 * Dispatches a view click to one of several profile actions picked by an integer type. The target
 * and payload are kept as untyped values that each branch casts back to what it needs. Pairing a
 * type with the wrong target or payload class fails with a cast exception only when the view is
 * clicked.
 */
package se.elvivel.android.ui.common.userprofile

import android.view.View
import se.elvivel.android.communication.notifications.SupertextNotificationChannel
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.ui.bottomdialog.phoneclick.PhoneNumberClickDialogOptions
import se.elvivel.android.ui.bottomdialog.phoneclick.showPhoneNumberClickDialog
import se.elvivel.android.ui.bottomdialog.phoneclick.toBottomDialogItems
import se.elvivel.android.ui.chatsettings.groupsettings.GroupSettingsViewModel
import se.elvivel.android.ui.pinmessages.PinnedMessagesActivity

class UserProfileActionClickListener(
  private val actionType: Int,
  private val target: Any,
  private val payload: Any
) : View.OnClickListener {

  /**
   * Builds the type 2 listener, putting the activity in target and the channel in payload to match
   * the casts in that branch.
   */
  constructor(channel: SupertextNotificationChannel, activity: UserProfileActivity) : this(2, activity, channel)

  override fun onClick(view: View) {
    when (actionType) {
      // Open the pinned messages list
      0 -> {
        val adapter = target as UserProfileActivity
        val data = payload as GroupSettingsViewModel.PinMessageData
        adapter.startActivityForResult(
          PinnedMessagesActivity.createIntent(adapter, data.chat), 89)
      }
      // Open a common group chat
      1 -> {
        val adapter = target as CommonChatsAdapter.MediaHolder
        val item = payload as Chat
        adapter.groupClickListener.onChatClick(item)
      }
      // Open the notification channel settings
      2 -> {
        val item = payload as SupertextNotificationChannel
        val activity = target as UserProfileActivity
        item.openChannelSettings(activity)
      }
      else -> {
        // Every type other than 0, 1 and 2 ends here, and the profile observer passes 3 for header
        // clicks.
        val activity = target as UserProfileActivity
        val data = payload as PhoneNumberClickDialogOptions
        showPhoneNumberClickDialog(
          activity,
          data.phoneNumber,
          data.toBottomDialogItems(),
          data.sourceName
        )
      }
    }
  }
}
