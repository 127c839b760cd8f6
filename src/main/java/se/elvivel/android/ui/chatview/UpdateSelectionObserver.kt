/*
 * Sends the messages for the currently selected keys to the view model, along with whether an
 * action mode is open.
 */
package se.elvivel.android.ui.chatview

class UpdateSelectionObserver(private val activity: ChatViewActivity) : (Unit) -> Unit {
    override fun invoke(unit: Unit) {
        activity.chatViewModel.updateSelection(
                activity.messagesAdapter.getMessagesForKeys(activity.selectionTracker?.selection?.toCollection(mutableSetOf())!!),
                activity.actionMode != null
        )
    }
}
