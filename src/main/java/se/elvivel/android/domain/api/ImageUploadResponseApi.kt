/*
 * Gson model of an image upload reply. It holds the stored image's id, file name, and full and
 * thumbnail URLs. Each size comes with its pixel height and width.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class ImageUploadResponseApi(
    @SerializedName("image")
    val image: Image
) {
    /**
     * Inside this class, Image resolves to this nested type, not the package-level Image, so the
     * image property above uses this type.
     */
    data class Image(
        @SerializedName("file_name")
        val fileName: String,
        @SerializedName("full_image_bounds")
        val fullImageBounds: FullImageBounds,
        @SerializedName("full_image_url")
        val fullImageUrl: String,
        @SerializedName("id")
        val id: String,
        @SerializedName("thumb_image_bounds")
        val thumbImageBounds: ThumbImageBounds,
        @SerializedName("thumb_image_url")
        val thumbImageUrl: String
    ) {
        /**
         * Pixel height and width of the full-size image. Thumbnail bounds use a separate type with
         * the same two fields.
         */
        data class FullImageBounds(
            @SerializedName("height")
            val height: Int,
            @SerializedName("width")
            val width: Int
        )

        /**
         * Pixel height and width of the thumbnail.
         */
        data class ThumbImageBounds(
            @SerializedName("height")
            val height: Int,
            @SerializedName("width")
            val width: Int
        )
    }
}
