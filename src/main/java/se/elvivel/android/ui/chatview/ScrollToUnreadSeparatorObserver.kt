/*
 * Scrolls the message list to the first row with row type code 6 and turns off loading older
 * messages; with no such row, nothing changes.
 */
package se.elvivel.android.ui.chatview

class ScrollToUnreadSeparatorObserver(private val activity: ChatViewActivity) : (Unit) -> Unit {
    override fun invoke(unit: Unit) {
        val pos = activity.messagesAdapter.differ.currentList.indexOfFirst {
            it.messageRowType.rowTypeCode == 6
        }
        if (pos != -1) {
            activity.viewBinding.listMessages.scrollToPosition(pos)
            activity.chatViewModel.canLoadOlder = false
        }
    }
}
