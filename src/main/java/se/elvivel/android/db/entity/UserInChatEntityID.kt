/*
 * Builds the text key for one user in one chat.
 */
package se.elvivel.android.db.entity

object UserInChatEntityID {
    /**
     * The chat id comes first, so chat 5 and user 12 give "5@12".
     */
    fun buildId(chatId: Long, userId: Long) = "$chatId@$userId"
}
