/*
 * Mirrors each emitted boolean into the messages adapter's isEnabled flag.
 */
package se.elvivel.android.ui.chatview

class MessagesAdapterEnabledObserver(private val activity: ChatViewActivity) : (Boolean) -> Unit {
    override fun invoke(loading: Boolean) {
        activity.messagesAdapter.isEnabled = loading
    }
}
