/*
 * Converts message text between its sent form and its shown form. In the sent form each mention is
 * a <<@:stid>> tag; in the shown form the tag is replaced by the user's name.
 * buildMentionsEditable and toMentionTextData scan the tags from left to right, replace each one
 * and record where the name starts and ends in UserIndex entries. formatTextBeforeSind turns the
 * names back into tags.
 */
package se.elvivel.android.repository

import android.text.Spanned
import com.linkedin.android.spyglass.mentions.MentionSpan
import com.linkedin.android.spyglass.mentions.MentionsEditable
import se.elvivel.android.domain.ListUser
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.user.User
import se.elvivel.android.ui.chatview.composemessage.InputMessageView

class MentionsRepository {
    data class MentionTextData(
            val reachText: String,
            val mentionIndexes: List<UserIndex>,
            val mentionEditable: MentionsEditable
    )

    /**
     * start is inclusive and end is exclusive, both counted in the text after replacement.
     */
    data class UserIndex(val user: User, val start: Int, val end: Int)

    /**
     * Returns null as soon as any tag names an stid not found in users. For example "Hi
     * <<@:abc>>!" with abc shown as Anna becomes "Hi Anna!" with a span from 3 to 7.
     */
    fun buildMentionsEditable(text: String, users: ListUser): MentionsEditable? {
        val userIndexList = mutableListOf<UserIndex>()
        var newText = text
        // Each "<<@:stid>>" tag is replaced by the user's name; the name starts where the tag did
        while (true) {
            val start = newText.indexOf("<<@:")
            if (start == -1) break
            val tagEnd = newText.indexOf(">>", start + 4)
            // A tag with no closing ">>" ends the scan and stays in the text as it is.
            if (tagEnd == -1) break
            val sub = newText.substring(start + 4, tagEnd)
            val user = users.usersById.values.firstOrNull { it.stid == sub }

            if (user == null) return null

            val newName = user.getDisplayName()

            newText = newText.replaceRange(start, tagEnd + 2, newName)

            userIndexList.add(UserIndex(user, start, start + newName.length))
        }
        val result = MentionsEditable(newText)
        val mentionTextData = MentionTextData(newText, userIndexList, result)

        for ((user, start, end) in mentionTextData.mentionIndexes) {
            // Exclusive-exclusive spans do not grow when text is typed at either edge of a name.
            result.setSpan(MentionSpan(InputMessageView.UserMentionable(user)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return result
    }

    /**
     * The typed text as it is sent: each mention becomes a <<@:stid>> tag in reachTextMessage,
     * which is null when nobody is mentioned.
     */
    fun formatTextBeforeSind(text: MentionsEditable): InputMessageView.SendMentionTextData {
        // Replacing from the last span backwards keeps the offsets of earlier spans valid, because
        // a tag and its name differ in length.
        val spans = text.mentionSpans.sortedByDescending { text.getSpanStart(it) }
        if (spans.isEmpty()) return InputMessageView.SendMentionTextData(emptyList(), text.toString(), null)
        val reachText = StringBuilder(text.toString())
        val usersStId = mutableListOf<String>()
        for (span in spans) {
            val user = (span.mention as InputMessageView.UserMentionable).user
            reachText.replace(text.getSpanStart(span), text.getSpanEnd(span), "<<@:${user.stid}>>")
            // Each id is inserted at the front while walking backwards, so the list ends in text
            // order.
            usersStId.add(0, user.stid.orEmpty())
        }
        return InputMessageView.SendMentionTextData(usersStId, text.toString(), reachText.toString())
    }

    companion object {
        fun toMentionTextData(messageText: Message.MessageText): MentionTextData {
            with(messageText) {
            // A missing text counts as blank
            var newText = reachTextMessage.orEmpty()
            val mentions = mentions.filterIsInstance<Mention>()
            val userIndexList = mutableListOf<UserIndex>()
            if (newText.isNotBlank() && mentions.isNotEmpty()) {
                while (true) {
                    val start = newText.indexOf("<<@:")
                    if (start == -1) break
                    val tagEnd = newText.indexOf(">>", start + 4)
                    if (tagEnd == -1) break
                    val sub = newText.substring(start + 4, tagEnd)
                    val mention = mentions.firstOrNull { it.userStId == sub }

                    // Unlike in buildMentionsEditable, an unknown stid stops the scan and keeps
                    // the text built so far, leaving that tag and any later ones unchanged.
                    if (mention == null) break

                    // A mention with no resolved user shows the server name but gets no UserIndex.
                    val newName = mention.user?.getDisplayName() ?: mention.serverUserName

                    newText = newText.replaceRange(start, tagEnd + 2, newName)

                    mention.user?.let { userIndexList.add(UserIndex(it, start, start + newName.length)) }
                }
                return MentionTextData(newText, userIndexList, MentionsEditable(newText))
            }
            // Blank tagged text or no Mention entries falls back to the plain text with no
            // indexes.
            return MentionTextData(text, userIndexList, MentionsEditable(text))
            }
        }
    }
}
