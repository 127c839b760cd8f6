/*
 * Serializable wrapper that carries a possibly null list of GalleryMedia as one object.
 */
package se.elvivel.android.gallerypick.domain

import java.io.Serializable

class GalleryMediaList(
        media: ArrayList<GalleryMedia>?
):
        Serializable
{
    val media: List<GalleryMedia>? = media
}
