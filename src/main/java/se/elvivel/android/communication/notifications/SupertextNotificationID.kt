package se.elvivel.android.communication.notifications

import se.elvivel.android.domain.chat.ChatID

/**
 * A notification's channel key and the integer id it is posted and cancelled under. A chat id
 * that is not valid maps to the "Unknown" key.
 */
data class SupertextNotificationID(val key: String, val intId: Int) {

    companion object {
        val UNREAD_SUMMARY_ID = SupertextNotificationID("unread_summary", 1)
        val GROUP_SUMMARY_ID = SupertextNotificationID("group_summary", 2)
        val CHAT_GROUP_ID = SupertextNotificationID("chat_group", 3)
        val MISSED_CALL_ID = SupertextNotificationID("missed_call", 4)

        fun forChat(chatId: ChatID?): SupertextNotificationID {
            return if (chatId != null && chatId.isValid) {
                SupertextNotificationID(chatId.value.toString(), chatId.hashCode())
            } else {
                SupertextNotificationID("Unknown", 0)
            }
        }

        fun forStory(storyId: String): SupertextNotificationID {
            return SupertextNotificationID("story_$storyId", storyId.hashCode())
        }
    }
}
