/*
 * Gson models for one story as received from the server, with nested types for the content, the
 * author and the view statistics. StoryFeedApi holds a list of these, and toStoryEntity flattens
 * one into a StoryEntity. Reactions, stats summary, viewed time and metadata are nullable, so code
 * reading them must handle their absence.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime
import se.elvivel.android.ui.stories.create.StoryPrivacy

data class StoryApi(
    @SerializedName("active_till")
    val activeTill: DateTime,
    @SerializedName("author")
    val author: Author,
    @SerializedName("content")
    val content: Content,
    @SerializedName("created_at")
    val createdAt: DateTime,
    @SerializedName("id")
    val id: String,
    @SerializedName("privacy")
    val privacy: StoryPrivacy,
    @SerializedName("reactions")
    val reactions: List<String>?,
    @SerializedName("stats_summary")
    val statsSummary: StatsSummary?,
    @SerializedName("viewed_at")
    val viewedAt: DateTime?,
    @SerializedName("metadata")
    val storyMetadataApi: StoryMetadataApi?
) {

    /**
     * Media of the story, made up of its type string, the content URL and a preview URL.
     */
    data class Content(
        @SerializedName("type")
        val type: String,
        @SerializedName("url")
        val url: String,
        @SerializedName("preview_url")
        val previewUrl: String
    )

    data class Author(
        @SerializedName("avatar_url")
        val avatarUrl: String?,
        @SerializedName("id")
        val id: String,
        @SerializedName("name")
        val name: String
    )

    /**
     * Aggregated counts, made up of per-reaction tallies and a total view count.
     */
    data class StatsSummary(
        @SerializedName("reactions")
        val reactions: List<Reaction>,
        @SerializedName("views_count")
        val viewsCount: Long
    ) {

        data class Reaction(
            @SerializedName("count")
            val count: Int,
            @SerializedName("reaction")
            val reaction: String
        )
    }
}
