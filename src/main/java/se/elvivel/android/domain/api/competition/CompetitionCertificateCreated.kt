/*
 * Stores a new competition certificate by converting the API model to an entity and saving it
 * through the certificates repository's DAO as a one-item list.
 */
package se.elvivel.android.domain.api.competition

import se.elvivel.android.communication.notifications.fcm.NotificationSynchronisationModule
import se.elvivel.android.domain.api.CertificateApi
import se.elvivel.android.domain.api.toCertificateEntity

internal suspend fun NotificationSynchronisationModule.competitionCertificateCreated(certificate: CertificateApi) {
    certificatesRepository.mainDao.saveCertificates(listOf(certificate.toCertificateEntity()))
}
