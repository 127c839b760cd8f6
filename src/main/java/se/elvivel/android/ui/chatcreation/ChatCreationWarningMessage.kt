package se.elvivel.android.ui.chatcreation

class ChatCreationWarningMessage(messages: ArrayList<String>, val action: () -> Unit) {
    /**
     * This is a read-only view of the caller's list, not a copy.
     */
    val messages: List<String> = messages
}
