/*
 * Sets the action bar avatar to the one for the given community name.
 */
package se.elvivel.android.ui.chatview

class CommunityAvatarObserver(private val activity: ChatViewActivity) : (String) -> Unit {
    override fun invoke(communityName: String) {
        activity.viewActionbarAvatar.setCommunityAvatar(communityName)
    }
}
