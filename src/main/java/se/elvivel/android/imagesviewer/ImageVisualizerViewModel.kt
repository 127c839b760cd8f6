/*
 * Drives the image viewer's state through LiveData fields that the screen observes.
 * onReceiveMessage wraps the repository's message stream in ReceiveMessageFlow, which calls
 * loadImage for each emitted message. loadImage either hands a file that is present locally to
 * openExternally, or publishes remote URLs through imageData, and it signals failure through
 * loadFailed. toggleToolbarVisibility flips the visibility state held on the shared bridge.
 */
package se.elvivel.android.imagesviewer

import android.database.Cursor
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import java.io.File
import se.elvivel.android.domain.attachments.ImageAttachment
import se.elvivel.android.domain.message.Message
import se.elvivel.android.file.LocalFileSaver
import se.elvivel.android.file.SupertextPath
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.Repository
import se.elvivel.android.util.extensions.isLocalFileUri

class ImageVisualizerViewModel(
    private val repository: Repository,
    val bridge: ImageVisualizerBridge,
    private val fileSaver: LocalFileSaver,
    private val supertextPath: SupertextPath,

    ) : ViewModel() {
    /**
     * Signals set by loadImage. isLoading turns true at each start and false on the external and
     * failure paths. isDone is true when a local file was handed off and false after a failure.
     */
    val loadFailed = MutableLiveData<Unit>()
    val isLoading = MutableLiveData<Boolean>()
    val isDone = MutableLiveData<Boolean>()
    val openExternally = MutableLiveData<Uri>()
    val imageData = MutableLiveData<ImageData>()

    /**
     * Loads the message's image now and again whenever the stored message changes (for example
     * once its file is downloaded). Collected only while the returned LiveData is observed.
     */
    fun onReceiveMessage(message: Message) =
        ReceiveMessageFlow(
            repository.getMessageUserFlow(message, null).filterNotNull().map { it.message },
            this
        ).asLiveData()

    /** Shows or hides the viewer's overlays on a tap on the image. */
    fun toggleToolbarVisibility() {
        // Flips bridge.isVisible first, then derives both signals from the new value: if it was
        // false, it becomes true, imageState gets false and liveData gets HIDE.
        bridge.isVisible = !bridge.isVisible
        bridge.imageState.value = !bridge.isVisible
        bridge.liveData.value = if (bridge.isVisible) ImagesVisualizerState.HIDE else ImagesVisualizerState.SHOW
    }

    fun loadImage(message: Message) {
        // Throws ClassCastException if the message's attachment is not an ImageAttachment.
        val imageAttachment = message.attachment as ImageAttachment
        val localPathToUseForExternalApp = imageAttachment.file?.resolveUri(supertextPath)

        isLoading.value = true
        if (localPathToUseForExternalApp != null) {
            val filePath = imageAttachment.file?.resolveUri(fileSaver.supertextPath)
            if (filePath != null) {
                // A file Uri counts as present when the file exists on disk, and a content Uri
                // when a query returns at least one row. A null cursor counts as absent. Any other
                // scheme is opened externally without a check.
                val exists = when {
                    filePath.isLocalFileUri() -> {
                        val file = File(filePath.path)
                        file.exists()
                    }

                    "content" == filePath.scheme -> {
                        val contentResolver = fileSaver.context.contentResolver
                        contentResolver.query(filePath, null, null, null, null)
                            ?.use(Cursor::moveToFirst)
                            ?: false
                    }

                    else -> {
                        openExternally.value = localPathToUseForExternalApp
                        isLoading.value = false
                        isDone.value = true
                        return
                    }
                }

                if (exists) {
                    openExternally.value = localPathToUseForExternalApp
                    isLoading.value = false
                    isDone.value = true
                    return
                }
            }
        }
        // Reached when no local file is found: a link gives ImageData with the optional thumbnail
        // URL, while a null link is reported and ends loading as failed.
        val imageUrl = imageAttachment.getLink()
        val imageThumbnailUrl = imageAttachment.image?.imageUrl
        when {
            imageUrl != null -> imageData.value = ImageData(
                imageUrl = imageUrl!!,
                imageThumbnailUrl = imageThumbnailUrl
            )
            else -> {
                ExceptionReporter.recordException(
                    message.toDebugString(),
                    RuntimeException("Failed to load image")
                )
                isLoading.value = false
                isDone.value = false
                loadFailed.value = Unit
            }
        }
    }

    data class ImageData(val imageUrl: String, val imageThumbnailUrl: String?)
}
