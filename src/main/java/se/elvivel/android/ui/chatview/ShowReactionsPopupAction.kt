package se.elvivel.android.ui.chatview

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import se.elvivel.android.domain.message.Message

/** Show popup for a message where user can select a reaction. */
internal class ShowReactionsPopupAction(
    private val activity: ChatViewActivity,
) : (Message) -> Unit {
    override fun invoke(message: Message) {
        val msgPos = activity.messagesAdapter.indexOfMessage(message)

        val manager = activity.viewBinding.listMessages.layoutManager

        // With no layout manager, or with the row not laid out, there is no anchor and no popup is
        // shown.
        val anchor = manager?.findViewByPosition(msgPos) ?: return

        // The chosen reaction is sent, then the selection and its action mode close.
        ReactionPopUp(activity) { emoji -> activity.lifecycleScope.launch { ReactionClickAction(activity.chatViewModel, emoji, message).run() } }
            .showAtAnchor(anchor, activity.viewBinding.listMessages, message)
    }
}
