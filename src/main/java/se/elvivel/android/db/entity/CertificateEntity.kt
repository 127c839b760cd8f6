/*
 * Java-serializable Room row for one competition certificate; its creation time is a Joda
 * DateTime, which Room can store only through a type converter.
 */
package se.elvivel.android.db.entity

import androidx.room.Entity
import java.io.Serializable
import org.joda.time.DateTime

@Entity
data class CertificateEntity(
    val certificateId: String,
    val competitionId: String,
    val competitionName: String,
    val competitionStage: Int,
    val competitionStagesTotal: Int,
    val type: String,
    val certificateFileUrl: String,
    val certificateFileSize: Long,
    val certificateCreatedAtTimestamp: DateTime,
) : Serializable
