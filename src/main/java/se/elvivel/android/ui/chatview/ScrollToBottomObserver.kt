/*
 * Scrolls the message list to the bottom whenever a Unit event is emitted.
 */
package se.elvivel.android.ui.chatview

internal class ScrollToBottomObserver(private val activity: ChatViewActivity) : (Unit) -> Unit {
    override fun invoke(value: Unit) {
        activity.viewBinding.listMessages.scrollToBottom()
    }
}
