/*
 * Hands each emitted URL string to the activity's openLink extension.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.util.extensions.openLink

class OpenLinkObserver(private val activity: ChatViewActivity) : (String) -> Unit {
    override fun invoke(url: String) {
        activity.openLink(url)
    }
}
