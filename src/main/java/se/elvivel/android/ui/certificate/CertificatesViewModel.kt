/*
 * Holds the state of the certificates screen: one-shot message and document events, and a
 * StateFlow of ids whose files are downloading. The certificate list combines the stored
 * certificates with that pending set, so a change to either emits the list again as LiveData.
 * update() starts a server refresh in viewModelScope, and the stored list then drives the screen.
 */
package se.elvivel.android.ui.certificate

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import se.mitarix.utils.livedata.MutableEventLiveData
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.ui.chatview.MessageClickHandlerViewModel

class CertificatesViewModel(
    val repository: CertificatesRepository,
    val statsModule: StatsModule
) : ViewModel() {
    val messageEvents = MutableEventLiveData<Int>()
    val documentEvents = MutableEventLiveData<MessageClickHandlerViewModel.OpenLocalDocument>()
    /**
     * Starts empty; CertificateDownloadListener adds and removes ids here.
     */
    val pendingCertificateIds = MutableStateFlow<Set<String>>(setOf())

    /** The stored certificates, each marked while its file is downloading. */
    fun getCertificates(): LiveData<List<CertificatesAdapter.DownloadCertificate>> =
        CertificatesFlow(repository.mainDao.observeCertificates(), repository)
            .combine(pendingCertificateIds, ::certificatesWithDownloadState)
            .asLiveData()

    /** Fetches the list from the server; the stored list then updates the screen. */
    fun update() {
        viewModelScope.launch { refreshCertificates(this@CertificatesViewModel) }
    }
}
