/*
 * Bundles the picked file's URI as a String, its name, the competition id and the submission file
 * type into one Serializable value.
 */
package se.elvivel.android.ui.competition

import java.io.Serializable
import se.elvivel.android.db.entity.CompetitionEntity

class UploadAddData(
    val pickedFileUri: String?,
    val fileName: String?,
    val competitionId: String?,
    val submissionFileType: CompetitionEntity.SubmissionFileType,
) : Serializable {
    override fun toString(): String {
        // Null fields print as 'null' inside the quotes.
        return "UploadAddData(pickedFileUri='$pickedFileUri', fileName='$fileName', competitionId='$competitionId', submissionFileType=$submissionFileType)"
    }
}
