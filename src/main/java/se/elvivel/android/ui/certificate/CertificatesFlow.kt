/*
 * This is a cold flow: each collect call starts collecting upstream again. Every entity list
 * passes through a new CertificatesFlowCollector, which emits the converted list to the given
 * collector.
 */
package se.elvivel.android.ui.certificate

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import se.elvivel.android.db.entity.CertificateEntity

// Maps the stored certificate entities to certificates shown in the UI
class CertificatesFlow(
    private val upstream: Flow<List<CertificateEntity>>,
    private val repository: CertificatesRepository
) : Flow<List<Certificate>> {

    override suspend fun collect(collector: FlowCollector<List<Certificate>>) {
        upstream.collect(
            CertificatesFlowCollector(
                collector = collector,
                repository = repository
            )
        )
    }
}
