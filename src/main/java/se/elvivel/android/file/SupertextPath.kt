package se.elvivel.android.file

import android.content.Context
import android.net.Uri
import androidx.core.net.toUri
import java.io.File
import java.util.UUID
import se.elvivel.android.util.extensions.createParentDirectories
import se.elvivel.android.util.extensions.ensureDirectoryExists
import se.elvivel.android.util.extensions.resizeAndSaveImage

/**
 * Class that maintains the relevant paths when handling files
 *
 * This will remove the risk of using not existing paths
 * and making them ensure when they are required
 */
class SupertextPath(val context: Context) {

    /**
     * Read from the context on each access. All attachment and story folders live under this app
     * data directory.
     */
    val dataDir: String
        get() = context.applicationInfo.dataDir

    /**
     * Attachments temporary folder
     * Which contains files waiting to be sent
     */
    val attachmentsTempDir: File
        get() {
            // The folder is ensured on each access, so callers never receive a missing directory.
            return File(dataDir, "attachments_temp").apply(File::ensureDirectoryExists)
        }

    /**
     * Stories temporary folder
     */
    val storiesTempDir: File
        get() {
            return File(dataDir, "stories_temp").apply(File::ensureDirectoryExists)
        }

    /**
     * Save a new story image from given URI
     */
    fun createStoryInitUri(uri: Uri): Uri? {
        // A random name per call means earlier story images are not overwritten.
        val inFile = File(storiesTempDir, "story_init_${UUID.randomUUID()}.jpg").apply(File::createParentDirectories)
        // Returns null whenever resizeAndSaveImage yields null. Zero max sizes keep the image's
        // own size.
        uri.resizeAndSaveImage(
            context = context,
            destination = inFile,
            maxWidth = 0,
            maxHeight = 0,
        )?.let {
            return it.toUri()
        }
        return null
    }
}
