/*
 * Gives certificate code access to the DAO, the server API, local storage, the downloader and
 * resources. resourceProvider is read by CertificatesFlowCollector when it builds descriptions.
 * The nested listener is what DownloadStartedCallback and DownloadCompletedCallback report to.
 */
package se.elvivel.android.ui.certificate

import se.elvivel.android.communication.api2.SupertextServiceApi
import se.elvivel.android.db.dao.MainDao
import se.elvivel.android.domain.api.toCertificateEntity
import se.elvivel.android.file.SupertextDownloadManager
import se.elvivel.android.file.SupertextPath
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.ui.chatview.MessageClickHandlerViewModel
import se.elvivel.librarynetwork.api.map

class CertificatesRepository(
    val mainDao: MainDao,
    private val serviceApi: SupertextServiceApi,
    val localStoragePath: SupertextPath,
    val fileDownloader: SupertextDownloadManager,
    val resourceProvider: ResourceProvider
) {

    interface CertificatesDownloadListener {

        fun onDownloadStarted(certificate: Certificate)

        fun onDownloaded(
            certificate: Certificate,
            openLocalDocument: MessageClickHandlerViewModel.OpenLocalDocument?
        )
    }

    // Fetches the certificates from the server and stores them locally
    suspend fun updateCertificatesList() =
        serviceApi.getCertificates().map { certificates ->
            val list = certificates.certificatesList.map { it.toCertificateEntity() }
            // The block returns the converted entity list, so the caller gets the same rows that
            // were inserted.
            mainDao.insertDlrsList(list)
            return@map list
        }
}
