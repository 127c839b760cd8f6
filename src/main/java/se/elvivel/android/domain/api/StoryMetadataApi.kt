/*
 * Gson-mapped story metadata: a list of links, each a URL placed over a four-corner canvas area
 * with a layer index. An extension function turns one link into a flat StoryMetadataEntity row
 * tied to a given story id. The links list is nullable, so callers must handle its absence.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName
import se.elvivel.android.db.entity.StoryMetadataEntity

data class StoryMetadataApi(
        @SerializedName("links") val links: List<Link>?): Any() {

    data class Link(
            @SerializedName("canvas_area") val canvasArea: CanvasArea,
            @SerializedName("url") val url: String): Any() {

        data class CanvasArea(
                @SerializedName("bottom_left_corner") val bottomLeftCorner: Corner,
                @SerializedName("bottom_right_corner") val bottomRightCorner: Corner,
                @SerializedName("top_left_corner") val topLeftCorner: Corner,
                @SerializedName("top_right_corner") val topRightCorner: Corner,
                @SerializedName("layer_index") val layerIndex: Int): Any() {

            data class Corner(@SerializedName("x") val x: Float, @SerializedName("y") val y: Float)
        }
    }
}

/**
 * Arguments go to the entity constructor by position: url, storyId, then bottom-left,
 * bottom-right, top-left and top-right corners, each x before y, then layerIndex. Reordering
 * either side silently swaps coordinates, because all eight coordinates are Float.
 */
fun StoryMetadataApi.Link.toStoryMetadataEntity(storyId: String): StoryMetadataEntity {
    return StoryMetadataEntity(
                url,
                storyId,
                canvasArea.bottomLeftCorner.x,
                canvasArea.bottomLeftCorner.y,
                canvasArea.bottomRightCorner.x,
                canvasArea.bottomRightCorner.y,
                canvasArea.topLeftCorner.x,
                canvasArea.topLeftCorner.y,
                canvasArea.topRightCorner.x,
                canvasArea.topRightCorner.y,
                canvasArea.layerIndex)
}
