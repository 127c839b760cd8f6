/*
 * Describes one gallery item that can be passed around as Serializable. Its fixed fields come from
 * the Builder, while isSelected, selectionIndex, isLoaded and label are mutable state set by
 * callers. Identity is the MediaStore id alone, so equals and hashCode ignore selection and load
 * state. loadThumbnail turns the stored uri or id into a Bitmap.
 */
package se.elvivel.android.gallerypick.domain

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Size
import java.io.Serializable

class GalleryMedia(
        builder: Builder
):
        Serializable
{
    val id = builder.id
    val dateModified = builder.dateModified
    val mediaType = builder.mediaType
    val duration = builder.duration
    val uri = builder.uri
    var isSelected: Boolean = false
    var selectionIndex: Int = 0
    var isLoaded: Boolean = false
    var label: String? = null

    fun loadThumbnail(context: Context):
            Bitmap
    {
        // From Android Q the thumbnail is fetched by content uri at a requested 512 by 512 size;
        // older versions use the legacy Thumbnails tables, looked up by id in MINI_KIND, and the
        // !! makes a null result throw.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context.contentResolver.loadThumbnail(
                    Uri.parse(uri),
                    Size(512, 512),
                    null
            )
        }
        else {
            // media type 4: video
            if (mediaType == 4) {
                MediaStore.Video.Thumbnails.getThumbnail(
                        context.contentResolver,
                        id,
                        MediaStore.Images.Thumbnails.MINI_KIND,
                        null
                )!!
            }
            else {
                MediaStore.Images.Thumbnails.getThumbnail(
                        context.contentResolver,
                        id,
                        MediaStore.Images.Thumbnails.MINI_KIND,
                        null
                )!!
            }
        }
    }

    override fun equals(other: Any?):
            Boolean
    {
        if (this === other) {
            return true
        }
        // This compares exact classes rather than using is, so a subclass instance never equals a
        // GalleryMedia with the same id.
        if (other?.javaClass != javaClass) {
            return false
        }

        other as GalleryMedia

        return id == other.id
    }

    override fun hashCode():
            Int
    {
        // Folds the 64-bit id into 32 bits the same way Long.hashCode does, e.g. id 5 hashes to 5,
        // so entries with equal ids always share a hash code.
        return (id xor (id.ushr(32))).toInt()
    }

    class Builder {
        /**
         * An entry built without withId keeps id -1, and all such entries compare equal to each
         * other.
         */
        var id: Long = -1
        var dateModified: Long = 0
        var mediaType: Int = 0
        var duration: Int = 0
        var uri: String = ""

        fun withId(id: Long): Builder {
            this.id = id
            return this
        }

        fun withDateModified(modified: Long): Builder {
            this.dateModified = modified
            return this
        }

        fun withMediaType(mediaType: Int): Builder {
            this.mediaType = mediaType
            return this
        }

        fun withDuration(duration: Int): Builder {
            this.duration = duration
            return this
        }

        fun withUri(uri: String): Builder {
            this.uri = uri
            return this
        }

        fun build(): GalleryMedia {
            return GalleryMedia(this)
        }
    }
}
