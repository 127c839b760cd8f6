/*
 * Asks for the activity's read-storage permission for each emitted request and routes the answer
 * back to that same request's callbacks.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.util.extensions.requestPermissionCallback

internal class PermissionRequestObserver(private val activity: ChatViewActivity) : (ChatViewModel.PermissionRequest) -> Unit {
    
    override fun invoke(request: ChatViewModel.PermissionRequest) {
        // The with and apply blocks both make the activity the receiver, so readStoragePermission
        // and requestPermissionCallback resolve on it.
        with(activity) {
            apply {
                // RequestGrantedAction runs request.onGranted and RequestDeniedAction runs
                // request.onDenied; requestPermissionCallback picks which one runs.
                requestPermissionCallback(
                    readStoragePermission,
                    RequestGrantedAction(request),
                    RequestDeniedAction(request)
                )
            }
        }
    }
    
}
