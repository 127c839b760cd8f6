/*
 * Hands each emitted avatar string to the action bar avatar view's setChannelAvatar.
 */
package se.elvivel.android.ui.chatview

private class ChannelAvatarObserver(private val activity: ChatViewActivity):(String)->Unit{
    override fun invoke(avatar: String) {
        activity.viewActionbarAvatar.setChannelAvatar(avatar)
    }
}
