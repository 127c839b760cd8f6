/*
 * Declares an empty class whose companion object has no members.
 */
package se.elvivel.android.ui.chatview

class ChatViewConstant {
    companion object
}
