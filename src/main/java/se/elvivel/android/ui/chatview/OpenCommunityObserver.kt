/*
 * Opens the community page for each emitted community ID through CommunityPageActivity's own start
 * helper, called with the chat activity.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.ui.community.page.CommunityPageActivity

internal class OpenCommunityObserver(private val activity: ChatViewActivity) : (String) -> Unit {
    
    override fun invoke(communityId: String) {
        CommunityPageActivity.start(activity, communityId)
    }
    
}
