/*
 * Converts a parsed certificate into a database entity, passing fields by position, so their order
 * must match CertificateEntity's constructor.
 */
@file:JvmName("CertificatesListApiKt")

package se.elvivel.android.domain.api

import se.elvivel.android.db.entity.CertificateEntity

fun CertificateApi.toCertificateEntity() = CertificateEntity(
    certificateID,
    competitionID,
    competitionName,
    competitionStage,
    competitionStagesTotal,
    type,
    certificateFile.url,
    certificateFile.size,
    certificateCreatedAtTimestamp,
)
