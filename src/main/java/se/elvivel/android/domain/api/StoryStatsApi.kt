/*
 * Gson-mapped viewing statistics for a story: a summary of type StoryApi.StatsSummary plus
 * per-user entries. Each entry holds the viewer, their reactions and when they viewed.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

data class StoryStatsApi (

        @SerializedName("summary")
        var summary: StoryApi.StatsSummary,

        @SerializedName("user_stats")
        var userStats: List<UserStats>

) {
    /**
     * Reactions and viewedAt are nullable and may be absent; user is declared non-null and always
     * carries avatar URL, id and name.
     */
    data class UserStats (

            @SerializedName("reactions")
            var reactions: List<String>?,

            @SerializedName("user")
            var user: User,

            @SerializedName("viewed_at")
            var viewedAt: DateTime?

    ) {
        data class User (

                @SerializedName("avatar_url")
                var avatarUrl: String,

                @SerializedName("id")
                var id: String,

                @SerializedName("name")
                var name: String

        )
    }

}
