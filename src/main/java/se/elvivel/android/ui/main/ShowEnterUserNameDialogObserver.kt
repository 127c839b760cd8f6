/*
 * Shows a name-entry dialog titled with the set-name string whenever the event arrives, and keeps
 * the event so the confirmed name can be matched to it. On confirmation, the nested listener reads
 * the event content as ShowEnterUserNameDialogInfo. It builds a contact from the entered name and
 * an identifier, and hands it to the inbox view model's processScannedQRContact.
 */
package se.elvivel.android.ui.main

import se.elvivel.android.R
import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.domain.contact.ContactBuilder
import se.elvivel.android.ui.chatcreation.OnOkClickListener
import se.elvivel.android.ui.chatcreation.ShowEnterUserNameDialogInfo
import se.elvivel.android.ui.chatcreation.showNameDialog
import se.elvivel.android.util.extensions.isNotNullOrBlank
import se.elvivel.librarycurrentuser.PhoneNumber

internal class ShowEnterUserNameDialogObserver(val activity: MainActivity) : Function1<Event<*>, Unit> {
    override fun invoke(ev: Event<*>) {
        activity.showNameDialog(activity.getString(R.string.dialog_title_set_name), OnNameEntered(activity, ev))
    }
    
    private class OnNameEntered(val activity: MainActivity, val ev: Event<*>) : OnOkClickListener {
        override fun onNameEntered(name: String) {
            activity.inboxViewModel.apply {
                val ch = ev.content as ShowEnterUserNameDialogInfo
                when {
                    // The phone number is checked first, so when both identifiers are present the
                    // contact is built from the phone number and st3ID is ignored.
                    PhoneNumber.isPlausible(ch.phoneNumber) -> {
                        processScannedQRContact(
                            Contact(ContactBuilder(
                                ch.phoneNumber!!, name, false))
                    )
                    }
                    // Reached only when the phone number is not plausible; the !! below relies on
                    // this check having passed.
                    ch.st3ID.isNotNullOrBlank() -> {
                        processScannedQRContact(
                            Contact(ContactBuilder(
                                ch.st3ID!!, name)
                    ))
                    }
                    else -> {
                        // With neither identifier usable, the invalid-QR text goes out on the
                        // toast event.
                        toastEvent.postEvent(resourceProvider.getString(R.string.pin_qr_invalid))
                    }
                }
            }
        }
    }
}
