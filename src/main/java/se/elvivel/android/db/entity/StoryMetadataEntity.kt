/*
 * Room row placing a link on a story, tied by storyId, with the four corner points of its area.
 * Only layerIndex has a custom Gson name, layer_index.
 */
package se.elvivel.android.db.entity

import androidx.room.Entity

import com.google.gson.annotations.SerializedName

@Entity
data class StoryMetadataEntity(
    val link: String,
    val storyId: String,
    val bottomLeftCornerX: Float,
    val bottomLeftCornerY: Float,
    val bottomRightCornerX: Float,
    val bottomRightCornerY: Float,
    val topLeftCornerX: Float,
    val topLeftCornerY: Float,
    val topRightCornerX: Float,
    val topRightCornerY: Float,
    @SerializedName("layer_index") val layerIndex: Int
)
