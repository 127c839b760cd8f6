/*
 * On each emitted flag, updates the messages adapter's anonymous admin mode, passing the chat view
 * model's current chat view data and a new ChatViewUpdateRunnable.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.repository.Repository

private class MessagesAdapterObserver(private val activity: ChatViewActivity):(Boolean)->Unit{
    override fun invoke(enabled: Boolean) {
        activity.messagesAdapter.setAnonymousAdmin(
            enabled,
            activity.chatViewModel.chatViewLiveData.value as Repository.ChatViewData?,
            ChatViewUpdateRunnable(activity)
        )
    }
}
