/*
 * Passes the given URL to CommunityPageActivity.start, launching it from the chat activity.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.ui.community.page.CommunityPageActivity

internal class OpenCommunityPageAction(
    private val activity: ChatViewActivity,
) : (String) -> Unit {
    override fun invoke(url: String) {
        CommunityPageActivity.start(activity, url)
    }
}
