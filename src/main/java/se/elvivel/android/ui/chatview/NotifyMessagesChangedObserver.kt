/*
 * Makes the messages adapter rebind every row whenever a signal arrives.
 */
package se.elvivel.android.ui.chatview

class NotifyMessagesChangedObserver(private val activity: ChatViewActivity) : (Unit) -> Unit {
    override fun invoke(value: Unit) {
        activity.messagesAdapter.notifyDataSetChanged()
    }
}
