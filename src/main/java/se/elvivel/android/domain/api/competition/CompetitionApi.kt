/*
 * Describes one competition as read from JSON, each property bound to its snake_case key. As a
 * data class, it gets equals, hashCode and copy built from all eight constructor properties.
 */
package se.elvivel.android.domain.api.competition

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime
import se.elvivel.android.db.entity.CompetitionEntity

data class CompetitionApi(
    @SerializedName("active_stage")
    var activeStage: Int,
    @SerializedName("competitor")
    var competitor: CompetitorApi?,
    @SerializedName("competitors_count")
    var competitorsCount: Int,
    @SerializedName("finished_at")
    var finishedAt: DateTime?,
    @SerializedName("id")
    var id: String,
    @SerializedName("name")
    var name: String,
    @SerializedName("started_at")
    var startedAt: DateTime,
    @SerializedName("type")
    var fileType: CompetitionEntity.SubmissionFileType
)
