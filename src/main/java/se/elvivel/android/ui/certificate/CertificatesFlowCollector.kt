/*
 * Turns each entity list from upstream into a list of Certificate in the same order and emits it
 * downstream as one list. Each description is a string resource filled with the competition stage
 * and stage total, using the repository's resource provider. The file URL string is parsed into a
 * Uri. An empty list is emitted as an empty list.
 */
package se.elvivel.android.ui.certificate

import android.net.Uri

import se.elvivel.android.R

import kotlinx.coroutines.flow.FlowCollector

import se.elvivel.android.db.entity.CertificateEntity

class CertificatesFlowCollector(
    private val collector: FlowCollector<List<Certificate>>,
    private val repository: CertificatesRepository
) : FlowCollector<List<CertificateEntity>> {

    override suspend fun emit(value: List<CertificateEntity>) {
        val certificates = value.map { certificate ->

            val description = repository.resourceProvider.getFormattedString(
                R.string.certificate_description,
                certificate.competitionStage,
                certificate.competitionStagesTotal
            )

            Certificate(
                id = certificate.certificateId,
                title = certificate.competitionName,
                description = description,
                date = certificate.certificateCreatedAtTimestamp,
                urlFile = Uri.parse(certificate.certificateFileUrl)
            )
        }

        collector.emit(certificates)
    }
}
