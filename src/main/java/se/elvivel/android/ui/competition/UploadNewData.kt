/*
 * Serializable set of a new upload's fields, carried as an intent extra and read back by the
 * upload service.
 */
package se.elvivel.android.ui.competition

import se.elvivel.android.db.entity.CompetitionEntity
import java.io.Serializable

data class UploadNewData(
    val pickedFileUri: String?,
    val title: String?,
    val description: String?,
    val author: String?,
    val competitionName: String?,
    val submissionFileType: CompetitionEntity.SubmissionFileType,
) : Serializable
