package se.elvivel.android.ui.appsettings.editaccount

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import se.elvivel.android.app.App
import se.elvivel.android.repository.AccountDeleteRepository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.repository.StatsModule

/**
 * Holds only dependencies and LiveData; the confirmation activity drives the deletion through
 * them.
 */
class DeleteAccountViewModel(
    val app: App,
    val stats: StatsModule,
    val repository: AccountDeleteRepository,
    val resources: ResourceProvider,
) : ViewModel() {
    val errorMessage = MutableLiveData<String>()
    /**
     * The confirmation activity treats this event as a signal to finish.
     */
    val inputResetEvent = MutableLiveData<Unit>()
    val inputLocked = MutableLiveData<Boolean>()
}
