/*
 * Runs the restore-purchases request and publishes its progress and outcome as LiveData that
 * StickerSettingsActivity observes.
 */
package se.elvivel.android.store

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.elvivel.android.R
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.repository.StickerRepository
import se.elvivel.librarynetwork.api.ResultApi

class StickerSettingsViewModel(
    val repository: StickerRepository,
    val resourceProvider: ResourceProvider,
    purchaseManager: PurchaseManager
) :
    ViewModel() {

    val isRestoring = MutableLiveData<Boolean>()
    val errorMessage = MutableLiveData<String>()
    val restoreDone = MutableLiveData<Unit>()


    /**
     * The purchase manager is connected once, when the view model is created, and is not kept as a
     * field afterwards.
     */
    init {
        purchaseManager.connect(true)
    }

    fun onRestoreClick() {
        viewModelScope.launch {
            // The flag is set before the request and reset after the when block, so it goes back
            // to false after success, server error and network failure alike.
            isRestoring.value = true

            val buyResult = repository.restorePurchases()
            when (buyResult) {
                is ResultApi.Success -> {
                    val buyResponse = buyResult.data
                    if (buyResponse.getSuccess()) {
                        // Stickers are synced before restoreDone is set, so its observer runs only
                        // after the sync call has returned.
                        repository.syncStickers()
                        restoreDone.value = Unit
                    } else {
                        errorMessage.value = buyResponse.getError()
                    }
                }
                is ResultApi.NetworkError, is ResultApi.Failure -> {
                    errorMessage.value =
                        resourceProvider.getString(R.string.network_error_message)
                }
                else -> {}
            }

            isRestoring.value = false
        }
    }

}
