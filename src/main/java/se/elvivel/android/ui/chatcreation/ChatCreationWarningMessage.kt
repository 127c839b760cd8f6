/*
 * Pairs a list of grouped errors with an optional callback.
 */
package se.elvivel.android.ui.chatcreation

class ChatCreationWarningMessage(messages: List<GroupedErrors>, val action: (() -> Unit)?) {
    val messages: List<GroupedErrors> = messages
}
