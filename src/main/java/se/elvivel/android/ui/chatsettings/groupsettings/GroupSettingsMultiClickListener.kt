/*
 * This click listener keeps an untyped data value, and kind decides which type it is cast to on
 * click: a pin-message record, a Chat, a group description, or a notification channel. A kind
 * paired with data of another type throws ClassCastException when clicked. The secondary
 * constructor fixes kind at 3, which falls into the else branch.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import android.view.View
import se.elvivel.android.communication.notifications.SupertextNotificationChannel
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.ui.pinmessages.PinnedMessagesActivity
import se.elvivel.android.util.extensions.openLink

class GroupSettingsMultiClickListener(
    val activity: GroupSettingsActivity,
    val data: Any,
    val kind: Int
) : View.OnClickListener {

    constructor(data: SupertextNotificationChannel, activity: GroupSettingsActivity) : this(
        activity,
        data,
        3
    )

    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                val data = data as GroupSettingsViewModel.PinMessageData
                // The pinned-messages screen returns its result to the activity's onActivityResult
                // under request code 89.
                activity.startActivityForResult(
                    PinnedMessagesActivity.createIntent(activity, data.chat),
                    89
                )
            }

            1 -> {
                // If externalUrl is null, the click does nothing.
                activity.openLink((data as Chat).externalUrl ?: return)
            }

            2 -> {
                data as GroupSettingsViewModel.GroupDescription
                activity.showEnterGroupDescription(data.currentDescription)
            }

            else -> {
                (data as SupertextNotificationChannel).openChannelSettings(context = activity)
            }
        }
    }
}
