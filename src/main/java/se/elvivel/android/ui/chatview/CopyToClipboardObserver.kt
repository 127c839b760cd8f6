/*
 * Copies the received text to the clipboard, using the chat activity as context.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.util.extensions.copyToClipboard

class CopyToClipboardObserver(private val activity: ChatViewActivity) : (String) -> Unit {
    override fun invoke(text: String) {
        text.copyToClipboard(activity)
    }
}
