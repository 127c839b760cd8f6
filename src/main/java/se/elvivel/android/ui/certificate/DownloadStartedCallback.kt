/*
 * Function object taking a progress value; every call reports the certificate to
 * onDownloadStarted, whatever the value.
 */
package se.elvivel.android.ui.certificate

import se.elvivel.android.ui.certificate.CertificatesRepository.CertificatesDownloadListener

internal class DownloadStartedCallback(
    private val certificate: Certificate,
    private val listener: CertificatesDownloadListener
) : (Int) -> Unit {

    override fun invoke(progress: Int) {
        listener.onDownloadStarted(certificate)
    }
}
