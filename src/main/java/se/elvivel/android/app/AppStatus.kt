/*
 * Mutable holder for the app's active and visible flags, the current chat and a label.
 */
package se.elvivel.android.app

import se.elvivel.android.domain.chat.ChatID

class AppStatus {
    var isActive: Boolean = false
    var isVisible: Boolean = false
    var chatId: ChatID? = null
    var label: String? = null

    /**
     * True only when the given id is non-null, the held id is valid, and both values are equal.
     */
    fun isSameChat(otherChatId: ChatID?): Boolean {
        return otherChatId != null && chatId?.isValid == true && chatId!!.value == otherChatId.value
    }
}
