package se.elvivel.android.ui.chatview

import android.view.View

/**
 * Click handler for the chat view; the action picks what a click does.
 */
class ChatViewNavigationClickListener(val activity: ChatViewActivity, val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        with(activity) {
            // 0 scrolls to the newest message, 2 closes the activity, and anything else opens the
            // chat or channel. (Action 1 posted an open event through a settings module that no
            // longer exists; nothing passes it.)
            when(action){
                0 -> viewBinding.listMessages.scrollToBottom()
                2 -> finish()
                else -> chatViewModel.openChatOrChannel()
            }
        }
    }
}
