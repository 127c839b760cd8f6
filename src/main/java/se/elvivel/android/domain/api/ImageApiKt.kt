/*
 * Converts a library ImageApi into the domain Image, copying the URL and thumbnail from its meta.
 */
package se.elvivel.android.domain.api

import se.elvivel.librarycurrentuser.ImageApi

fun ImageApi.toDomainImage(): se.elvivel.android.domain.Image? {
    // Only an explicit true counts as deleted and returns null. A null or false flag still builds
    // an Image.
    return if (meta.deleted == true) {
        null
    } else {
        se.elvivel.android.domain.Image.ImageBuilder().let {
            it.url = meta.url
            it.thumbnailUrl = meta.thumbnail
            it.build()
        }
    }
}
