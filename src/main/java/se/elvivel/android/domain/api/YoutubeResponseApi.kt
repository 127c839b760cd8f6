/*
 * Gson maps the videos-list answer onto nested data classes that follow its JSON path: each item's
 * snippet holds the localized title and description and the default thumbnail's url, width and
 * height.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

/**
 * The parts of a YouTube videos-list answer that the link preview reads.
 */
data class YoutubeResponseApi(
    @SerializedName("items")
    val items: List<Item>
) {
    data class Item(
        @SerializedName("snippet")
        val snippet: Snippet
    )

    data class Snippet(
        @SerializedName("localized")
        val localized: Localized,
        @SerializedName("thumbnails")
        val thumbnails: Thumbnails
    )

    data class Localized(
        @SerializedName("title")
        val title: String,
        @SerializedName("description")
        val description: String
    )

    /**
     * Only the "default" size is read; any other thumbnail sizes in the answer are ignored.
     */
    data class Thumbnails(
        @SerializedName("default")
        val default: Thumbnail
    )

    data class Thumbnail(
        @SerializedName("url")
        val url: String,
        @SerializedName("width")
        val width: Int,
        @SerializedName("height")
        val height: Int
    )
}
