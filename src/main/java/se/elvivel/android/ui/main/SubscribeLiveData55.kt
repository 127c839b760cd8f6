/*
 * Opens chat creation for each emitted Contact. It converts the contact into ChatCreationOptions
 * through fromContactWithSource, tagged with the OneToOneContactSuggestion start source, and
 * starts ChatCreationActivity from the main activity.
 */
package se.elvivel.android.ui.main

import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.ui.chatcreation.ChatCreationActivity
import se.elvivel.android.ui.chatcreation.ChatCreationOptions
import se.elvivel.android.ui.chatcreation.ChatCreationStartSource

internal class SubscribeLiveData55(val activity: MainActivity) : Function1<Contact, Unit> {
    override fun invoke(it: Contact) {
        ChatCreationActivity.start(
            activity, ChatCreationOptions.fromContactWithSource(
                it, ChatCreationStartSource.OneToOneContactSuggestion
            )
        )
    }

}
