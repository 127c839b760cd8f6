/*
 * Reads the device's videos and images from MediaStore and turns each row into a GalleryMedia for
 * the gallery. getMedia runs up to two ContentResolver queries, one for videos and one for images,
 * and appends the rows that pass its filters to one list. Each query covers a single bucket unless
 * bucketId is -1. Videos are kept only when their MIME type matches MP4, and images can drop GIFs
 * by file name. The merged list is sorted again, newest first by modification time, before it is
 * returned.
 */
package se.elvivel.android.gallerypick.data

import android.content.ContentUris
import android.content.Context
import android.provider.MediaStore
import android.net.Uri
import se.elvivel.android.file.SupportedFileType
import se.elvivel.android.gallerypick.domain.GalleryMedia

object DataProvider {

    /**
     * Returns an empty list when all three include flags are false or no rows match; includeGif
     * only has an effect when includeImages is true, since GIFs come only from the image query.
     */
    fun getMedia(context: Context, bucketId: Long, includeImages: Boolean, includeGif: Boolean, includeVideo: Boolean): ArrayList<GalleryMedia> {
        val media = ArrayList<GalleryMedia>()

        if (includeVideo) {
            val videos: MutableList<GalleryMedia> = ArrayList()
            val projection: Array<String> = arrayOf(
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.BUCKET_ID,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.DATE_MODIFIED,
                    MediaStore.Video.Media.MIME_TYPE
            )

            // A bucketId of -1 leaves selection and arguments null, so the query covers every
            // bucket; any other value is bound as a string argument, e.g. 42 becomes "BUCKET_ID =
            // ?" with "42".
            val selection = if (bucketId != -1L) {
                "${MediaStore.Video.Media.BUCKET_ID} = ?"
            } else null
            val selectionArgs = if (bucketId != -1L) {
                arrayOf(bucketId.toString())
            } else null

            context.contentResolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    "${MediaStore.Video.Media.DATE_MODIFIED} DESC"
            )?.use { cursor ->
                val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
                val modifiedColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED)
                val durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)
                val mimeTypeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)

                while (cursor.moveToNext()) {
                    val id = cursor.getLong(idColumn)
                    val modified = cursor.getLong(modifiedColumn)
                    val contentUri: Uri = ContentUris.withAppendedId(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            id
                    )
                    val duration = cursor.getInt(durationColumn)
                    val mimeType = cursor.getString(mimeTypeColumn)

                    // Only rows whose MIME type equals SupportedFileType.MP4.mimeType become
                    // entries; other video formats, and rows with a null MIME type, are skipped.
                    if (mimeType == SupportedFileType.MP4.mimeType) {
                        videos.add(
                                GalleryMedia
                                        .Builder()
                                        .withId(id)
                                        // media type 4: video
                                        .withMediaType(4)
                                        .withUri(contentUri.toString() ?: "")
                                        .withDateModified(modified)
                                        .withDuration(duration)
                                        .build()
                        )
                    }
                }
            }

            media.addAll(videos.toList())
        }

        if (includeImages) {
            val images: MutableList<GalleryMedia> = ArrayList()
            val projection: Array<String> = arrayOf(
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.ImageColumns.DISPLAY_NAME,
                    MediaStore.Images.Media.DATE_MODIFIED
            )

            val selection = if (bucketId != -1L) {
                "${MediaStore.Images.Media.BUCKET_ID} = ?"
            } else null
            val selectionArgs = if (bucketId != -1L) {
                arrayOf(bucketId.toString())
            } else null

            context.contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    "${MediaStore.Images.Media.DATE_MODIFIED} DESC"
            )?.use { cursor ->
                val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                val nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME)
                val modifiedColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED)

                while (cursor.moveToNext()) {
                    // A null display name is treated as empty, so such a row is never dropped as a
                    // GIF and falls through to media type 1.
                    val name = cursor.getString(nameColumn) ?: ""
                    // The extension check ignores case, so "clip.GIF" is skipped here when
                    // includeGif is false.
                    if (!includeGif && name.endsWith(".gif", true)) {
                        continue
                    }
                    val id = cursor.getLong(idColumn)
                    val modified = cursor.getLong(modifiedColumn)
                    val contentUri: Uri = ContentUris.withAppendedId(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            id
                    )

                    // media types: 3 gif, 2 png, 1 other image
                    val type = when {
                        // The type comes from the file name only, not the MIME type: "a.PNG" gives
                        // 2 and "b.jpg" gives 1.
                        name.endsWith(".gif", true) -> 3
                        name.endsWith(".png", true) -> 2
                        else -> 1
                    }

                    images.add(
                            GalleryMedia
                                    .Builder()
                                    .withId(id)
                                    .withMediaType(type)
                                    .withUri(contentUri.toString() ?: "")
                                    .withDateModified(modified)
                                    .build()
                    )
                }
            }

            media.addAll(images.toList())
        }

        // Each query was already newest first, but videos were appended before images, so the
        // merged list needs one more sort: videos at 300 and 100 plus an image at 200 become 300,
        // 200, 100. The sort is stable, so items with equal timestamps keep videos ahead of
        // images.
        if (media.isNotEmpty()) {
            if (media.size > 1) {
                media.sortByDescending { it.dateModified }
            }
        }

        return media
    }
}
