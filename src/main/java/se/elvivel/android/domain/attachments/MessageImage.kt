/*
 * Holds an image URL with an optional size, and two images are equal only when both values match.
 */
package se.elvivel.android.domain.attachments

import java.io.Serializable

import se.elvivel.android.util.Size

class MessageImage(val imageUrl: String, val size: Size?) : Serializable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MessageImage) return false

        if (imageUrl != other.imageUrl) return false
        if (size != other.size) return false

        return true
    }

    override fun hashCode(): Int {
        var result = imageUrl.hashCode()
        result = 31 * result + (size?.hashCode() ?: 0)
        return result
    }

    companion object {
        /**
         * A null or blank url gives an image with an empty URL and no size, dropping any size
         * passed in; otherwise both arguments are kept.
         */
        fun create(url: String?, size: Size?): MessageImage {
            if (url.isNullOrBlank()) {
                return MessageImage("", null)
            }

            return MessageImage(url, size)
        }
    }
}
