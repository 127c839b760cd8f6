/*
 * Clears the message selection; does nothing if no selection tracker exists.
 */
package se.elvivel.android.ui.chatview

class ClearSelectionObserver(private val activity: ChatViewActivity) : (Unit) -> Unit {
    override fun invoke(unit: Unit) {
        activity.selectionTracker?.clearSelection()
    }
}
