package se.elvivel.android.communication.notifications.data

/**
 * Unread messages in the order they are shown, oldest first.
 */
class ListUnreadMessage(val messages: MutableList<UnreadMessage> = ArrayList()) {

    fun order() {
        messages.sortBy { it.message.getDisplayTime().millis }
    }

    fun first(): UnreadMessage = messages.first()
}
