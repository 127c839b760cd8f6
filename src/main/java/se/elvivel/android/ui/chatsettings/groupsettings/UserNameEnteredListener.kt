/*
 * Handles the name typed into the enter-name dialog. It marks the pending event handled, reads the
 * user info the event carries, and asks the view model to add a contact built from that name.
 * Whether the contact is keyed by phone number or by st3ID also decides what the confirmation text
 * names.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import se.elvivel.android.R
import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.domain.contact.ContactBuilder
import se.elvivel.android.ui.chatcreation.OnOkClickListener
import se.elvivel.android.ui.chatcreation.ShowEnterUserNameDialogInfo
import se.elvivel.android.util.extensions.isNotNullOrBlank
import se.elvivel.librarycurrentuser.PhoneNumber

class UserNameEnteredListener(
    private val event: Event<*>,
    private val activity: GroupSettingsActivity,
) : OnOkClickListener {
    override fun onNameEntered(name: String) {
        // The event is marked handled before anything else, so it counts as consumed even when no
        // user ends up being added.
        event.hasBeenHandled = true
        with(activity.viewModel) {
            // This cast throws ClassCastException if the event carries any other content type.
            val userData = event.content as ShowEnterUserNameDialogInfo
            val phoneNumber = userData.phoneNumber
            // A plausible phone number wins over st3Id; with neither, an error string goes to
            // errorMessageEvent and nobody is added.
            when {
                // On the phone path the confirmation shows the cleaned phone number and the
                // builder gets false. On the st3ID path below, the confirmation shows the entered
                // name instead.
                PhoneNumber.isPlausible(phoneNumber) -> addUserToChat(
                    Contact(ContactBuilder(phoneNumber!!, name, false)),
                    resourceProvider.getFormattedString(
                        R.string.added_member_nickname,
                        phoneNumber.cleanPhoneNumber,
                    )
                )
                userData.st3ID.isNotNullOrBlank() -> addUserToChat(
                    Contact(ContactBuilder(userData.st3ID!!, name)),
                    resourceProvider.getFormattedString(
                        R.string.added_member_nickname,
                        name,
                    )
                )
                else -> postEvent(
                    errorMessageEvent,
                    resourceProvider.getString(R.string.qr_code_error)
                )
            }
        }
    }
}
