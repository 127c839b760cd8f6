/*
 * Starts ChatCreationActivity for the Contact passed as the argument, using fromContactWithSource
 * with a null source instead of fromContact as OpenContactChatHandler does.
 */
package se.elvivel.android.ui.common.userprofile

import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.ui.chatcreation.ChatCreationActivity
import se.elvivel.android.ui.chatcreation.ChatCreationOptions

private class OpenContactChatWithSourceHandler(private val activity: UserProfileActivity) : (Any) -> Unit {
    override fun invoke(p1: Any) {
        val contact = p1 as Contact
        ChatCreationActivity.start(activity, ChatCreationOptions.fromContactWithSource(contact, null))
    }
}
