/*
 * Hands the URL to the activity's openLink extension.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.util.extensions.openLink

internal class OpenLinkAction(
    private val activity: ChatViewActivity,
) : (String) -> Unit {
    override fun invoke(url: String) {
        activity.openLink(url)
    }
}
