/*
 * Reacts to emitted chat creation options by launching the chat creation screen from the chat
 * screen, passing the options through unchanged.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.ui.chatcreation.ChatCreationActivity
import se.elvivel.android.ui.chatcreation.ChatCreationOptions

internal class ChatCreationObserver(private val activity: ChatViewActivity) : (ChatCreationOptions) -> Unit {
    override fun invoke(options: ChatCreationOptions) {
        ChatCreationActivity.start(activity, options)
    }
}
