package se.elvivel.android.ui.certificate

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import se.mitarix.utils.livedata.MutableEventLiveData
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.ui.chatview.MessageClickHandlerViewModel

class CertificatesViewModel(
    val repository: CertificatesRepository,
    private val statsModule: StatsModule
) : ViewModel() {
    val errorEvents = MutableEventLiveData<Int>()
    val documentEvents = MutableEventLiveData<MessageClickHandlerViewModel.OpenLocalDocument?>()
    /**
     * Held as an immutable set that is replaced on each change. A StateFlow emits only when the
     * new value is unequal, so re-adding an existing id emits nothing.
     */
    val pendingCertificateIds = MutableStateFlow<Set<String>>(setOf())
}
