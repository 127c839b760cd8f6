@file:JvmName("CertificatesListApiKt")

package se.elvivel.android.domain.api

import se.elvivel.android.db.entity.CertificateEntity

/**
 * Flattens certificateFile into file, which holds its url, and fileSize. The entity then stores no
 * nested object.
 */
fun CertificateApi.toCertificateEntity() = CertificateEntity(
    id = certificateID,
    competitionId = competitionID,
    competitionName = competitionName,
    competitionStage = competitionStage,
    competitionStagesTotal = competitionStagesTotal,
    type = type,
    file = certificateFile.url,
    fileSize = certificateFile.size,
    createdAtTimestamp = certificateCreatedAtTimestamp,
)
