/*
 * A no-argument callback that runs the held permission request's onGranted handler.
 */
package se.elvivel.android.ui.chatview

internal class RequestGrantedAction(private val request: ChatViewModel.PermissionRequest) : () -> Unit {
    
    override fun invoke() {
        request.onGranted()
    }
    
}
