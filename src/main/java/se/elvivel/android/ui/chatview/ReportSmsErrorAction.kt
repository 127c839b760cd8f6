/*
 * Forwards an exception from SMS sending to the chat view model's reportError.
 */
package se.elvivel.android.ui.chatview

internal class ReportSmsErrorAction(private val activity: ChatViewActivity) : (Exception) -> Unit {
    
    override fun invoke(error: Exception) {
        activity.chatViewModel.reportError(error)
    }
    
}
