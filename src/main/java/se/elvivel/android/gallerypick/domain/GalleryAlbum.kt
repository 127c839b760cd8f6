/*
 * Serializable album value whose id, name and thumbnail are copied from a Builder at construction,
 * while media stays null until a caller assigns it.
 */
package se.elvivel.android.gallerypick.domain

import java.io.Serializable

class GalleryAlbum(
        builder: Builder
):
        Serializable
{
    val id = builder.id
    val name = builder.name
    val thumbnail = builder.thumbnail
    var media: List<GalleryMedia>? = null

    class Builder {
        var id: Long = 0L
        var name = ""
        var thumbnail = ""
        val media = ArrayList<GalleryMedia>()

        fun build(): GalleryAlbum {
            return GalleryAlbum(this)
        }
    }
}
