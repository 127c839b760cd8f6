/*
 * Callbacks a message row reports to its host. They cover taps on chats, headers, bubbles,
 * replies, mentions, links, avatars and reactions, plus long-press, resend, retry and audio
 * seeking.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter

import android.widget.SeekBar

import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.user.User
import se.elvivel.android.repository.ReactionUsers

interface OnRowActionListener {

    fun onChatClick(chatId: ChatID)

    fun onReactionClick(message: Message, reactionUsers: ReactionUsers)

    fun onReactionAdded(message: Message, unicode: String)

    fun onChatHeaderClick(chat: Chat?)

    fun onBubbleLongClick(messageRow: MessageRowChatBubble<*>)

    fun onMessageClick(message: Message?)

    fun onReplyClick(row: MessageRowChatBubble<*>, message: Message)

    fun onMentionClick(userId: Long, text: String)

    fun onMessageLinkClick(message: Message, url: String)

    fun onMessageResend(message: Message)

    fun onRowAvatarClick(row: MessageRow<*>, user: User)
    fun onRetryClick()

    /**
     * The parameters mirror SeekBar's onProgressChanged, with the message added.
     */
    fun onAudioSeek(message: Message, seekBar: SeekBar, progress: Int, fromUser: Boolean)
}
