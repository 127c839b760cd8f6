/*
 * Starts the support action mode when the flag turns true and finishes it when false, keeping
 * activity.actionMode pointing at the live mode or null.
 */
package se.elvivel.android.ui.chatview

class ActionModeObserver(private val activity: ChatViewActivity) : (Boolean) -> Unit {
    override fun invoke(isActive: Boolean) {
        if (isActive) {
            activity.actionMode = activity.startSupportActionMode(activity.actionModeChatController.value)
        } else {
            activity.actionMode?.finish()
            activity.actionMode = null
        }
    }
}
