/*
 * Opens the media picker's camera to shoot a photo or video for the given chat.
 */
package se.elvivel.android.ui.chatview

class OpenCameraObserver(private val activity: ChatViewActivity) : (String) -> Unit {
    override fun invoke(chatId: String) {
        activity.mediaPicker.value.openCameraToShootPhotoOrVideo(chatId, true, null)
    }
}
