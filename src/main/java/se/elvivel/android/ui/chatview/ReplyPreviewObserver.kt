/*
 * Binds the message and user of the reply data into the input's reply view; null data leaves the
 * view unchanged.
 */
package se.elvivel.android.ui.chatview

class ReplyPreviewObserver(private val activity: ChatViewActivity) : (ChatViewModel.ReplyData?) -> Unit {
    override fun invoke(data: ChatViewModel.ReplyData?) {
        data ?: return
        activity.viewBinding.inputMessage.viewBinding.replyView.bindMessage(data.message, data.user)
    }
}
