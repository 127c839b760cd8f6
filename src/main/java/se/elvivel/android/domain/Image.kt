/*
 * Image URLs with a fallback, both parcelable and serializable. Instances come from ImageBuilder,
 * which is either set by hand and built or parsed from a JSON object by fromJson. Readers then ask
 * for the full or thumbnail URL, and each switches to fallbackUrl when its primary value is null
 * or blank.
 */
package se.elvivel.android.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import org.json.JSONException
import org.json.JSONObject
import se.elvivel.android.util.extensions.isNotNullOrBlank
import java.io.Serializable

/**
 * The JvmName on thumbnailUrl's getter stops it from clashing on the JVM with the explicit
 * getThumbnailUrl() below.
 */
@Parcelize
open class Image internal constructor(private val url: String?, @get:JvmName("thumbnailUrlValue") val thumbnailUrl: String?, val fallbackUrl: String?) : Serializable, Parcelable {

    /**
     * Avoids the same clash for this property. Reads go through getFullUrl, so the fallback rule
     * applies.
     */
    @get:JvmName("fullUrlValue")
    val fullUrl: String? get() = getFullUrl()

    class ImageBuilder {
        var url: String?
        var thumbnailUrl: String?
        var fallbackUrl: String?

        constructor() {
            url = null
            thumbnailUrl = null
            fallbackUrl = null
        }

        companion object {
            /**
             * Reads the nested "meta" object and returns null only when it marks is_default as
             * true and includeDefault is false. A missing meta, url or thumbnail key throws
             * JSONException. fallbackUrl always stays null on this path.
             */
            @Throws(JSONException::class)
            fun fromJson(json: JSONObject, includeDefault: Boolean): Image? {
                val imageBuilder = Image.ImageBuilder()
                val meta = json.get("meta") as JSONObject
                if (meta.has(("is_default"))) {
                    if (meta.getBoolean("is_default") && !includeDefault) {
                        return null
                    }
                }
                imageBuilder.url = meta.getString("url")
                imageBuilder.thumbnailUrl = meta.getString("thumbnail")
                return Image(imageBuilder.url, imageBuilder.thumbnailUrl, imageBuilder.fallbackUrl)
            }
        }

        fun build(): Image {
            return Image(url, thumbnailUrl, fallbackUrl)
        }
    }

    fun getThumbnailUrl(): String? {

        return if (!thumbnailUrl.isNotNullOrBlank()) fallbackUrl else thumbnailUrl
    }

    fun getFullUrl(): String? {
        return if (!url.isNotNullOrBlank()) fallbackUrl else url
    }

    override fun equals(other: Any?): Boolean {

        if (this === other) {
            return true
        }

        if (other !is Image) {
            return false
        }

        if (url != other.url) {
            return false
        }

        if (thumbnailUrl != other.thumbnailUrl) {
            return false
        }

        return fallbackUrl == other.fallbackUrl
    }

    /**
     * Computes (url*31 + thumbnail)*31 + fallback, using 0 for any null, so three null URLs hash
     * to 0. It uses the same three fields that equals compares.
     */
    override fun hashCode(): Int {

        val thumbNail = thumbnailUrl?.hashCode() ?: 0
        val full = url?.hashCode() ?: 0
        val fallback = fallbackUrl?.hashCode() ?: 0

        var result = full * 31
        result += thumbNail
        result *= 31
        result += fallback
        return result
    }
}
