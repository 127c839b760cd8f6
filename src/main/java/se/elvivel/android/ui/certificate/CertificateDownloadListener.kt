/*
 * Bridges repository download callbacks to the certificate view model. A started download posts a
 * message event and adds the certificate's id to the pending set. A finished download posts an
 * open-document event when one is given and removes the id. The pending set is what marks rows as
 * downloading.
 */
package se.elvivel.android.ui.certificate

import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.ui.chatview.MessageClickHandlerViewModel

class CertificateDownloadListener(
    private val viewModel: CertificatesViewModel,
) : CertificatesRepository.CertificatesDownloadListener {

    override fun onDownloadStarted(clicked: Certificate) {
        viewModel.messageEvents.postEvent(R.string.certificate_started_download)

        val pending = viewModel.pendingCertificateIds.value
        // Sets are immutable, so a new set is assigned; adding an id already present, or later
        // removing an absent one, changes nothing.
        viewModel.pendingCertificateIds.value = pending + clicked.id
    }

    /**
     * Opens the document when there is one; the certificate is no longer pending either way.
     */
    override fun onDownloaded(clicked: Certificate, it: MessageClickHandlerViewModel.OpenLocalDocument?) {
        it?.let { viewModel.documentEvents.postEvent(it) }

        val pending = viewModel.pendingCertificateIds.value
        viewModel.pendingCertificateIds.value = pending - clicked.id
    }
}
