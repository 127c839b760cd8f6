/*
 * A mention span that, when tapped, runs the library's default click handling and then opens the
 * mentioned user's profile within the chat given by chatId.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter

import android.app.Activity
import android.view.View

import com.linkedin.android.spyglass.mentions.MentionSpan
import com.linkedin.android.spyglass.mentions.MentionSpanConfig

import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.ui.chatview.composemessage.InputMessageView.UserMentionable
import se.elvivel.android.ui.common.userprofile.UserProfileActivity

class NavigationMentionSpan(userMentionable: UserMentionable, val chatId: Long, config: MentionSpanConfig) :
        MentionSpan(userMentionable, config) {

    override fun onClick(widget: View) {
        super.onClick(widget)

        val mentionSpan = this
        // Both casts throw if the mention is not a UserMentionable or the widget's context is not
        // an Activity.
        val mentionable = mentionSpan.getMention() as UserMentionable
        UserProfileActivity.start(widget.context as Activity, ChatID(chatId),
                mentionable.user.userId,
                false
        )
    }
}
