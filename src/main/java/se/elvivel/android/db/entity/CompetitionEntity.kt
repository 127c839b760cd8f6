/*
 * Stores a competition's timing, competitor count, active stage and required submission file type.
 * finishedAt may be null.
 */
package se.elvivel.android.db.entity

import androidx.room.Entity

import com.google.gson.annotations.SerializedName

import org.joda.time.DateTime

@Entity
data class CompetitionEntity (
    val id:String,
    val name: String,
    val startedAt: DateTime,
    val competitorsCount:Int,
    val activeStage: Int,
    val finishedAt: DateTime?,
    val submissionFileType: SubmissionFileType,
) {
    enum class SubmissionFileType {
        /**
         * Gson reads and writes these constants as the lowercase strings given here, not as the
         * constant names.
         */
        @SerializedName("essay")
        ESSAY,

        @SerializedName("video")
        VIDEO
    }
companion object{

}
}
