/*
 * Derives the chat status line from presence updates, then forwards each update unchanged
 * downstream. Only chats that are absent or cannot be managed, outside channel views, get a
 * status: a non-connected socket shows a fixed message, and a connected one shows who is typing or
 * online among members not removed. PresencesStatusFlow builds one collector per collection, and
 * the collector writes the view model's statusLineText and status line visibility.
 */
package se.elvivel.android.ui.chatview

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.R
import se.elvivel.android.communication.WssStatus
import se.elvivel.android.domain.user.User
import se.elvivel.android.repository.PresencesModule

@InternalCoroutinesApi
class PresencesStatusCollector(
    private val downstream: FlowCollector<PresencesModule.PresenceStatus>,
    val viewModel: ChatViewModel
) : FlowCollector<PresencesModule.PresenceStatus> {
    @InternalCoroutinesApi
    override suspend fun emit(value: PresencesModule.PresenceStatus) {
        val presencesStatus = value
        val currentChat = viewModel.currentChat

        // Managed chats and channel views leave the status line untouched here, but their update
        // still reaches downstream.
        if ((currentChat == null || !currentChat.canBeManaged)  &&
            viewModel.chatViewType !is ChatViewModel.ChatViewType.ChannelView
        ) {
            val wssStatus = presencesStatus.wssStatus
            val chatChannelStatus = viewModel.statusLineText
            val resourceProvider = viewModel.resourceProvider
            // A connection problem shows its own status text and forces the line visible, ignoring
            // presences.
            if (wssStatus == WssStatus.DISCONNECTED || wssStatus == WssStatus.CONNECTING || wssStatus == WssStatus.OFFLINE) {
                val msgId = when (wssStatus) {
                    WssStatus.CONNECTED -> R.string.last_seen_always
                    WssStatus.OFFLINE -> R.string.chatview_chat_status_offline
                    WssStatus.CONNECTING -> R.string.chatview_chat_status_connecting
                    WssStatus.DISCONNECTED -> R.string.chatview_chat_status_disconnected
                }
                chatChannelStatus.value = resourceProvider.getString(msgId)
                viewModel.setStatusLineVisible(true)
            } else {
                val chatPresenceStatus = PresencesModule.ChatPresenceStatus()
                // The generic typing flag is set only for private chats with at least one typing
                // presence under this chat's id.
                chatPresenceStatus.isTyping = viewModel.currentChat?.isPrivate == true &&
                    !presencesStatus.typingPresences[viewModel.chatID].isNullOrEmpty()

                val currentStatusTimestamp = System.currentTimeMillis()

                var lastOnlineUser: User? = null
                var cOnl = 0
                // A member counts as online when it has a presence that is not stale at the
                // timestamp above; lastOnlineUser ends as the last such member in map order, e.g.
                // members A, B, C with A and C online give count 2 and C.
                viewModel.currentChat?.users?.usersNotRemoved?.entries?.forEach { userEntry ->
                    val onlinePresence = presencesStatus.onlinePresences[userEntry.key]
                    if (onlinePresence != null && !onlinePresence.isStale(currentStatusTimestamp)) {
                        lastOnlineUser = userEntry.value
                        cOnl++
                    }
                }
                chatPresenceStatus.countOnlineUsers = cOnl
                chatPresenceStatus.lastOnlineUser = lastOnlineUser

                presencesStatus.typingPresences[viewModel.chatID]?.let { presenceList ->
                    chatPresenceStatus.countTypingUsers = presenceList.size
                    if (presenceList.isNotEmpty()) {
                        // Only the first typing presence is resolved to a user; it stays null when
                        // that user is not among the members not removed, while countTypingUsers
                        // still holds the full list size.
                        presenceList.firstOrNull()?.let { typingPresence ->
                            chatPresenceStatus.lastTypingUser =
                                viewModel.currentChat?.users?.usersNotRemoved?.get(typingPresence.userId)
                        }
                    }
                }

                // With no online or typing member resolved, the status line is hidden and the
                // previous status text is kept.
                if (chatPresenceStatus.lastOnlineUser != null || chatPresenceStatus.lastTypingUser != null) {
                    val typingUser = chatPresenceStatus.lastTypingUser
                    // Priority is the named typing user, then generic typing, then the single
                    // online user's name, then the online count; e.g. no typing and 3 online gives
                    // chatview_users_online with 3.
                    val lastStatusText = if (typingUser != null) {
                        resourceProvider.getFormattedString(
                            R.string.chatview_one_user_typing,
                            typingUser.getDisplayName()
                        )
                    } else {
                        if (chatPresenceStatus.isTyping) {
                            resourceProvider.getString(R.string.chatview_chat_typing)
                        } else if (chatPresenceStatus.countOnlineUsers == 1) {
                            resourceProvider.getFormattedString(
                                R.string.chatview_one_user_online,
                                chatPresenceStatus.lastOnlineUser!!.getDisplayName()
                            )
                        } else {
                            resourceProvider.getFormattedString(
                                R.string.chatview_users_online,
                                chatPresenceStatus.countOnlineUsers
                            )
                        }
                    }
                    chatChannelStatus.value = lastStatusText
                    // A blank formatted text hides the status line.
                    viewModel.setStatusLineVisible(lastStatusText.isNotBlank())
                } else {
                    viewModel.setStatusLineVisible(false)
                }
            }
        }
        // Forwarding follows the status work on every path, so downstream sees each presence
        // update even when no status was set.
        downstream.emit(presencesStatus)
    }
}
