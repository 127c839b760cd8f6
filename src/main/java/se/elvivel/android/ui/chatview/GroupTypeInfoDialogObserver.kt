/*
 * Shows each received group type info dialog event on top of the chat activity.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.ui.chatcreation.ChatGroupTypeInfoDialog

class GroupTypeInfoDialogObserver(private val activity: ChatViewActivity) : (ChatGroupTypeInfoDialog) -> Unit {
    override fun invoke(event: ChatGroupTypeInfoDialog) {
        event.show(activity)
    }
}
