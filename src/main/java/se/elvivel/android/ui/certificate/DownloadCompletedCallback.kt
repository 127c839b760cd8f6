/*
 * Function object that runs with the finished FileToDownload. It pairs the download's destination
 * with the MIME type of the SupertextFile given at construction, builds an OpenLocalDocument from
 * them and passes it, with the certificate, to onDownloaded, never as null.
 */
package se.elvivel.android.ui.certificate

import se.elvivel.android.communication.FileToDownload
import se.elvivel.android.file.SupertextFile
import se.elvivel.android.ui.certificate.CertificatesRepository.CertificatesDownloadListener
import se.elvivel.android.ui.chatview.MessageClickHandlerViewModel

internal class DownloadCompletedCallback(
    private val listener: CertificatesDownloadListener,
    private val certificate: Certificate,
    private val file: SupertextFile
) : (FileToDownload) -> Unit {

    override fun invoke(download: FileToDownload) {

        val openLocalDocument = MessageClickHandlerViewModel.OpenLocalDocument(
            file = download.destination,
            mimeType = file.fileType.mimeType
        )

        listener.onDownloaded(
            certificate = certificate,
            openLocalDocument = openLocalDocument
        )
    }
}
