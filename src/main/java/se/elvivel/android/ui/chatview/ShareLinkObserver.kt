/*
 * Passes each emitted string to ShareUtil so the user can share it as text.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.util.extensions.ShareUtil

class ShareLinkObserver(private val activity: ChatViewActivity) : (String) -> Unit {
    override fun invoke(text: String) {
        ShareUtil.shareText(activity, text)
    }
}
