/*
 * Passes each emitted doodle URI to the message-action view model's onOpenDoodleDrawing; nothing
 * else happens here.
 */
package se.elvivel.android.ui.chatview

import android.net.Uri

internal class OpenDoodleObserver(private val activity: ChatViewActivity) : (Uri) -> Unit {
    
    override fun invoke(uri: Uri) {
        with(activity.messageActionViewModel) {
            onOpenDoodleDrawing(uri)
        }
    }
    
}
