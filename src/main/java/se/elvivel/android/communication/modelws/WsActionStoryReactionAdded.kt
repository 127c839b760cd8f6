/*
 * Uses Gson to parse a story reaction event into StoryReactionAdded: the story and user ids, the
 * reaction text, a stats summary and the time it was added. addedAt is a Joda DateTime, so the
 * Gson instance passed in must be able to read that type. user is nullable and may be absent.
 */
package se.elvivel.android.communication.modelws

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime
import org.json.JSONObject
import se.elvivel.android.domain.api.StoryApi

class WsActionStoryReactionAdded(gson: Gson, json: JSONObject){
    val storyReaction: StoryReactionAdded = gson.fromJson(json.toString(), StoryReactionAdded::class.java)

    data class StoryReactionAdded(
        @SerializedName("story_id")
        val storyId: String,
        @SerializedName("user_id")
        val userId: String,
        @SerializedName("reaction")
        val reaction: String,
        @SerializedName("story_stats_summary")
        val storyStatsSummary: StoryApi.StatsSummary,
        @SerializedName("added_at")
        val addedAt: DateTime,
        @SerializedName("user")
        val user: StoryApi.Author?
    )
}
