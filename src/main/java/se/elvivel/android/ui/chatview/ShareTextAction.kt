/*
 * Sends the given text to other apps through ShareUtil.shareText, started from the chat activity.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.util.extensions.ShareUtil

/** Share text with other apps. */
internal class ShareTextAction(
    private val activity: ChatViewActivity,
) : (String) -> Unit {
    override fun invoke(message: String) {
        ShareUtil.shareText(activity, message)
    }
}
