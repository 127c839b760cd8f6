/*
 * Loads the sticker store and publishes packs, loading, error and restore-error states through
 * LiveData. Each onStoreScreenResume call fetches the store, orders its items by the id list kept
 * from the first successful load, and restores packs whose purchase state is 4, loading again once
 * the restore succeeds. Construction starts a billing connection when the client is not ready.
 */
package se.elvivel.android.store

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

import se.elvivel.android.communication.model.StickerStore
import se.elvivel.android.repository.StickerRepository
import se.elvivel.librarynetwork.api.ResultApi

class StickerStoreViewModel(
    private val repository: StickerRepository,
    purchaseManager: PurchaseManager
) : ViewModel() {

    val packsLiveData = MutableLiveData<List<StickerStore.StickerStorePack>>()
    val loadingLiveData = MutableLiveData<Boolean>()
    val errorLiveData = MutableLiveData<Boolean>()
    val restoreErrorLiveData = MutableLiveData<Boolean>()

    private var stickerStore: StickerStore? = null
    private var sortOrder: List<Long>? = null

    init {
        val billingClient = purchaseManager.billingClient
        if (!billingClient.isReady) {
            billingClient.startConnection(PurchaseManager.ConnectListener(true, purchaseManager))
        }
    }

    private suspend fun restoreStickerPacks(stickerPacks: List<StickerStore.StickerStorePack>) {
        val response = repository.restoreStickerPacks(stickerPacks)
        if (response is ResultApi.Success<*>) {
            onStoreScreenResume()
        } else {
            restoreErrorLiveData.value = true
        }
    }

    fun onStoreScreenResume() {
        viewModelScope.launch {
            errorLiveData.value = false
            // The spinner shows only until the first store arrives; later loads refresh without
            // it.
            if (stickerStore == null) {
                loadingLiveData.value = true
            }

            when (val response = repository.getStickerStore()) {
                is ResultApi.Success -> {
                    val stickerStore = response.data
                    this@StickerStoreViewModel.stickerStore = stickerStore
                    // The first order is reused so packs keep their places across loads even if
                    // the category list changes.
                    var sortOrder: List<Long>? = sortOrder
                    if (sortOrder == null) {
                        sortOrder =
                            stickerStore.categoryAll
                    }

                    sortOrder.let {
                        val packsSortOrder = it.withIndex().associate { (index, packId) ->
                            packId to index
                        }
                        // Items whose id is missing from the order map get a null key, which
                        // sortedBy puts first. For order [7, 3], items 3, 9, 7 come out as 9, 7,
                        // 3.
                        val packs = stickerStore.items.sortedBy {  packsSortOrder[it.packId] }
                        this@StickerStoreViewModel.sortOrder = sortOrder
                        packsLiveData.value = packs
                    }

                    val stickersPacksToUnlock =
                        stickerStore.items.filter { packs->
                            packs.purchaseState() == 4
                        }
                    if (stickersPacksToUnlock.isNotEmpty()) {
                        // The restore suspends inside this coroutine, so loading is turned off
                        // only after it returns.
                        restoreStickerPacks(stickersPacksToUnlock)
                    }
                }

                is ResultApi.NetworkError, is ResultApi.Failure -> errorLiveData.value = true
                else -> {}
            }

            loadingLiveData.value = false
        }
    }
}
