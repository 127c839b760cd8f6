package se.elvivel.android.ui.chatview

import android.view.View
import se.mitarix.utils.livedata.Event

/**
 * Click handler for the chat view; the action picks what a click does.
 */
class ChatViewClickListener2(val activity: ChatViewActivity, val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        with(activity) {
            // 0 scrolls to the newest message, 1 posts an open event only when settings are
            // enabled, 2 closes the activity, and anything else opens the chat or channel.
            when(action){
                0 -> viewBinding.listMessages.scrollToBottom()
                1 -> with(chatViewModel) {
                    if (settingsModule.settings.isEnabled()) {
                        openEvent.postValue(Event(Unit))
                        com.google.android.gms.internal.play_billing.a_2.w(Unit, openEventTarget)
                    }
                }
                2 -> finish()
                else -> chatViewModel.openChatOrChannel()
            }
        }
    }
}
