/*
 * Uses Gson to parse a story view event into StoryViewUpdate: which story was viewed, by whom and
 * when, plus an optional stats summary. Gson fills fields by reflection and does not enforce
 * Kotlin nullability, so a missing story_id or viewed_at arrives as null.
 */
package se.elvivel.android.communication.modelws

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime
import org.json.JSONObject
import se.elvivel.android.domain.api.StoryApi

class WsActionStoryView(gson: Gson, json: JSONObject){
    val storyViewUpdate: StoryViewUpdate = gson.fromJson(json.toString(), StoryViewUpdate::class.java)

    data class StoryViewUpdate(
        @SerializedName("story_id")
        val storyId: String,
        @SerializedName("story_stats_summary")
        val storyStatsSummary: StoryApi.StatsSummary?,
        @SerializedName("user_id")
        val userId: String,
        @SerializedName("viewed_at")
        val viewedAt: DateTime
    )
}
