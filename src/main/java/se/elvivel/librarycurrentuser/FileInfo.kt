/*
 * Pairs a URL dimension and a thumbnail dimension filled by Gson from the "url" and "thumbnail"
 * keys. Equality and hashing delegate to those two objects.
 */
package se.elvivel.librarycurrentuser

import com.google.gson.annotations.SerializedName

class FileInfo {
    @SerializedName("url")
    private lateinit var urlDimension: UrlDimension

    @SerializedName("thumbnail")
    private lateinit var thumbnailDimension: ThumbnailDimension

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is FileInfo) return false
        if (urlDimension != o.urlDimension) return false
        return thumbnailDimension == o.thumbnailDimension
    }

    /**
     * Both lateinit fields must have been set, or reading them throws, which includes equals and
     * toString.
     */
    override fun hashCode(): Int {
        var hashCode = urlDimension.hashCode()
        hashCode = 31 * hashCode + thumbnailDimension.hashCode()
        return hashCode
    }

    override fun toString(): String {
        return "FileInfo(urlDimension=$urlDimension, thumbnailDimension=$thumbnailDimension)"
    }
}
