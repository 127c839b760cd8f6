/*
 * Pairs each certificate with a flag that is true when its id is in the given set, keeping list
 * order.
 */
package se.elvivel.android.ui.certificate

fun certificatesWithDownloadState(
    certificates: List<Certificate>,
    downloadedIds: Set<String>
): List<CertificatesAdapter.DownloadCertificate> {
    return certificates.map {
        CertificatesAdapter.DownloadCertificate(
            isDownloading = downloadedIds.contains(it.id),
            certificate = it
        )
    }
}
