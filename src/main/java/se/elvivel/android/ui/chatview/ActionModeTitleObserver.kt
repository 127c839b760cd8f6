/*
 * Sets the current action mode's title; does nothing while no action mode is active.
 */
package se.elvivel.android.ui.chatview

class ActionModeTitleObserver(private val activity: ChatViewActivity) : (String) -> Unit {
    override fun invoke(title: String) {
        activity.actionMode?.title = title
    }
}
