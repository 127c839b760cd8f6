/*
 * Wraps a single SubmissionApi.Vote read from the JSON key "vote".
 */
package se.elvivel.android.domain.api.competition

import com.google.gson.annotations.SerializedName

class VoteWrapperApi(
    @SerializedName("vote")
    val myVote: SubmissionApi.Vote
)
