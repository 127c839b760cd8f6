/*
 * Shows certificates in a vertical list and opens one as a PDF when it is tapped. The view model
 * supplies the list, toast message ids and document-open events through observed LiveData, and
 * update() is called once those observers are attached. A tap marks the certificate as pending. It
 * then either hands an already stored non-empty file straight to a CertificateDownloadListener or
 * queues a download whose callbacks run on the main thread.
 */
package se.elvivel.android.ui.certificate

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.showToastResId
import se.elvivel.android.R
import se.elvivel.android.communication.FileToDownload
import se.elvivel.android.databinding.ActivityCertificatesBinding
import se.elvivel.android.file.SupertextFile
import se.elvivel.android.file.SupportedFileType
import se.elvivel.android.ui.chatview.MessageClickHandlerViewModel
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.util.extensions.isNonEmptyFile
import se.elvivel.android.util.viewFile

class CertificatesActivity : BaseActivity(R.layout.activity_certificates),
    CertificatesClickListener {

    private val viewBinding by viewBinding(ActivityCertificatesBinding::bind)

    private val viewModel by viewModel<CertificatesViewModel>()

    /**
     * Built with this activity as its click listener, so taps arrive in onCertificateClicked.
     */
    private val adapter = CertificatesAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(viewBinding.toolbar.toolbarView)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setHomeButtonEnabled(true)
            setHomeAsUpIndicator(R.drawable.arrow_back_24px)
        }
        viewBinding.toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        viewBinding.certificatesList.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = this@CertificatesActivity.adapter
        }

        viewModel.getCertificates().observe(this) {
            adapter.differ.submitList(it)
        }
        viewModel.messageEvents.observe(this, EventObserver { messageResId ->
            showToastResId(messageResId)
        })
        viewModel.documentEvents.observe(this, EventObserver { documentViewData ->
            viewFile(
                documentViewData.file,
                documentViewData.mimeType
            )
        })

        viewModel.update()
    }

    override fun onCertificateClicked(certificate: Certificate) {
        // Assigning a new collection, instead of changing the old one, gives observers of
        // pendingCertificateIds a change notification.
        viewModel.pendingCertificateIds.run {
            value = value + certificate.id
        }
        val callback = CertificateDownloadListener(viewModel)
        val repository = viewModel.repository
        val fileType = SupportedFileType.PDF
        // This one SupertextFile, built from the certificate id, gives both the stored file
        // checked below and the download's cache file.
        val certificateFile =
            SupertextFile(fileType, null, "", certificate.id, CERTIFICATE_ID)
        val localFile = certificateFile.resolveFile(repository.localStoragePath)
        if(localFile.isNonEmptyFile) {
            val mimeType = fileType.mimeType
            // With a blank MIME type, nothing is opened and no download is queued.
            if(mimeType.isNotBlank()) {
                callback.onDownloaded(
                    certificate,
                    MessageClickHandlerViewModel.OpenLocalDocument(localFile!!, mimeType)
                )
            }
        } else {
            val toDownload = FileToDownload(
                certificate.urlFile.toString(),
                certificate.urlFile,
                certificateFile.getCacheFile(repository.localStoragePath),
                null,
                certificateFile,
                // The downloader reports from its own thread; the screen's events are set on the main one.
                { runOnUiThread { DownloadCompletedCallback(callback, certificate, certificateFile).invoke(it as FileToDownload) } },
                { progress: Int -> runOnUiThread { DownloadStartedCallback(certificate, callback)(progress) } }
            )
            // Queued on the repository's downloader; both callbacks above report back through the
            // same CertificateDownloadListener.
            repository.fileDownloader.enqueueDownload(toDownload)
        }
        // Logged on every tap, whether the file was already stored or a download was queued.
        viewModel.statsModule.logEvent("certificate_download", null)
    }

    companion object {
        /**
         * Passed as the last SupertextFile argument for every certificate file.
         */
        private const val CERTIFICATE_ID = "certificate"
    }
}
