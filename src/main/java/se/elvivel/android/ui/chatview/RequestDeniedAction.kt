/*
 * A no-argument callback that runs the held permission request's onDenied handler.
 */
package se.elvivel.android.ui.chatview

internal class RequestDeniedAction(private val request: ChatViewModel.PermissionRequest) : () -> Unit {
    
    override fun invoke() {
        request.onDenied()
    }
    
}
