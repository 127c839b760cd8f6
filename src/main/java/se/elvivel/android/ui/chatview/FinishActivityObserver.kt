/*
 * Closes the chat activity on each Unit event; the value is ignored.
 */
package se.elvivel.android.ui.chatview

internal class FinishActivityObserver(private val activity: ChatViewActivity) : (Unit) -> Unit {
    
    override fun invoke(unit: Unit) {
        activity.finish()
    }
    
}
