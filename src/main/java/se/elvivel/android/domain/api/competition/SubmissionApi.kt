/*
 * Maps one competition submission from JSON through Gson; the @SerializedName keys, not the Kotlin
 * property names, must match the payload, and finishedAt, myVote and preview are declared
 * nullable.
 */
package se.elvivel.android.domain.api.competition

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

data class SubmissionApi(
    @SerializedName("file")
    val submissionFile: File,
    @SerializedName("finished_at")
    val finishedAt: DateTime?,
    @SerializedName("id")
    val id: String,
    @SerializedName("published_at")
    val publishedAt: DateTime,
    @SerializedName("passed")
    val passed: Boolean,
    @SerializedName("stage")
    val stage: Int,
    @SerializedName("vote")
    val myVote: Vote?,
    @SerializedName("votes")
    val votes: Int
) {
    /**
     * Nested under the "file" key of a submission.
     */
    data class File(
        @SerializedName("size")
        val size: Long,
        @SerializedName("url")
        val url: String,
        @SerializedName("preview_url")
        val preview: String?
    )

    /**
     * Also used on its own as the body of VoteWrapperApi under "vote".
     */
    data class Vote(
        @SerializedName("count")
        val count: Int,
        @SerializedName("latest_vote_time")
        val latestVoteTime: DateTime,
        @SerializedName("next_vote_timeout")
        val nextVoteTimeout: Long?
    )
}
