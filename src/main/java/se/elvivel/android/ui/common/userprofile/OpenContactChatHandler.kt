/*
 * Starts ChatCreationActivity with options built from the Contact passed as the argument; any
 * other argument type fails the cast with ClassCastException.
 */
package se.elvivel.android.ui.common.userprofile

import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.ui.chatcreation.ChatCreationActivity
import se.elvivel.android.ui.chatcreation.ChatCreationOptions

internal class OpenContactChatHandler(
    private val activity: UserProfileActivity
) : (Any) -> Unit {
    override fun invoke(p1: Any) {
        val contact = p1 as Contact
        ChatCreationActivity.start(activity, ChatCreationOptions.fromContact(contact))
    }
}
