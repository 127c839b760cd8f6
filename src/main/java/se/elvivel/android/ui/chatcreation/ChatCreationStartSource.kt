/*
 * Names where chat creation started; it has one value.
 */
package se.elvivel.android.ui.chatcreation

enum class ChatCreationStartSource {
    OneToOneContactSuggestion
}
