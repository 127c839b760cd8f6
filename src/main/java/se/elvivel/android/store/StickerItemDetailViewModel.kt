/*
 * Drives a sticker pack detail screen, publishing loading flags, messages, errors and the current
 * pack through LiveData. setStoreStickerId loads the pack into storeItem and merges it with Play
 * Store data; the other methods read storeItem and throw if it is still unset. downloadStickerPack
 * picks, by the pack's purchase state, between starting a Play purchase, restoring, or confirming
 * with the server. Purchases reported by the purchase manager's flow are collected in init,
 * confirmed with the server and then acknowledged. Each successful confirmation or restore marks
 * the pack purchased and refreshes it with merged store data.
 */
package se.elvivel.android.store

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import se.elvivel.android.R
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.app.PlayServicesUtility
import se.elvivel.android.communication.model.StickerStore
import se.elvivel.android.domain.api.StickerBuyResponseApi
import se.elvivel.android.domain.api.toStickerStorePack
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.repository.StickerRepository
import se.elvivel.librarynetwork.api.ResultApi

class StickerItemDetailViewModel(
    private val stickerRepository: StickerRepository,
    private val purchaseManager: PurchaseManager,
    private val playServicesUtility: PlayServicesUtility,
    private val featureGate: FeatureGate,
    private val resourceProvider: ResourceProvider,
) : ViewModel() {
    /**
     * Being lateinit, reading it before assignment throws; it is replaced by the merged pack after
     * each successful merge.
     */
    lateinit var storeItem: StickerStore.StickerStorePack

    val loading: MutableLiveData<Boolean> = MutableLiveData()
    val message: MutableLiveData<String> = MutableLiveData()
    val errorMessage: MutableLiveData<String> = MutableLiveData()
    val stickerPack: MutableLiveData<StickerStore.StickerStorePack> = MutableLiveData()
    val playServicesUnavailable: MutableLiveData<PlayServicesUtility> = MutableLiveData()

    /**
     * Connects only when the shared billing client is not ready, so an already connected client is
     * reused as is.
     */
    init {
        val billingClient = purchaseManager.billingClient
        if (!billingClient.isReady) {
            purchaseManager.connect(true)
        }
        // The collector lives as long as viewModelScope, and each purchase is confirmed against
        // whatever storeItem holds at that moment.
        viewModelScope.launch {
            purchaseManager.purchaseFlow.collect { purchase ->
                if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                    message.value = resourceProvider.getString(R.string.purchase_cancelled)
                    return@collect
                }

                // The backend must accept the purchase JSON first, so a purchase is acknowledged
                // only after a successful server confirmation.
                val confirmResponse = confirmStickerPack(purchase.originalJson)
                if ((confirmResponse is ResultApi.Success) && confirmResponse.data.getSuccess()) {

                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        if (!purchase.isAcknowledged) {
                            val acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.purchaseToken)
                            withContext(Dispatchers.IO) {
                                purchaseManager.billingClient.acknowledgePurchase(acknowledgePurchaseParams.build()) {}
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Wraps the repository call in loading updates and returns the raw response so the purchase
     * collector can decide on acknowledgement. A null JSON is sent as an empty string.
     */
    private suspend fun confirmStickerPack(purchaseJson: String?): ResultApi<StickerBuyResponseApi> {
        loading.value = true

        val response = stickerRepository.confirmStickerPack(storeItem.packId, purchaseJson.orEmpty())
        handleBuyResult(response)
        loading.value = false
        return response
    }

    /**
     * When Play services are missing, the utility itself is published so the view can react with
     * it. A non-null string from buySticker is shown as an error; the purchase outcome arrives
     * later through purchaseFlow.
     */
    suspend fun purchaseSticker(activity: Activity) {
        if (!playServicesUtility.isPlayServicesAvailable) {
            playServicesUnavailable.value = playServicesUtility
            return
        }

        purchaseManager.buySticker(storeItem.description.orEmpty(), activity)?.let {
            errorMessage.value = it
        }
    }

    suspend fun restorePurchase() {
        loading.value = true

        val response = stickerRepository.restoreStickerPacks(listOf(storeItem))
        handleBuyResult(response)

        loading.value = false
    }

    /**
     * Success needs both a Success result and getSuccess() true; anything else, including failed
     * requests, shows the generic server error. On success the repository records the pack as
     * purchased before merged data is refetched.
     */
    private fun handleBuyResult(response: ResultApi<StickerBuyResponseApi>) {
        if ((response is ResultApi.Success) && response.data.getSuccess()) {
            stickerRepository.updateRecentStickerPack(storeItem.packId, true)
            storeItem.purchased = true
            showMergedPlayStoreData()
        } else {
            errorMessage.value = resourceProvider.getString(R.string.error_purchase_server)
        }
    }

    /**
     * Runs in its own coroutine, so callers return before the merge ends; a failed merge leaves
     * stickerPack unchanged.
     */
    fun showMergedPlayStoreData() {
        viewModelScope.launch {
            val mergeResult = purchaseManager.mergeWithPlayStoreData(listOf(storeItem))
            if (mergeResult is StickerRepository.ResultMergePlayStoreData.Success) {
                storeItem = mergeResult.data.first()
                stickerPack.value = storeItem
            }
        }
    }

    fun downloadStickerPack(activity: Activity) {
        viewModelScope.launch {
            // Only 2 and 4 have their own branches; every other value goes straight to server
            // confirmation without purchase JSON.
            when (storeItem.purchaseState()) {
                2 -> {
                    val remote = featureGate.remoteConfig
                    val debug = featureGate.debug
                    // A forced debug value overrides remote config; both are parsed as JSON for
                    // purchases_suspended, and a parse error yields null.
                    val suspended = if (debug.isForcedEnabled("sticker_store")) {
                        try {
                            JSONObject(debug.getForcedString("sticker_store")).getBoolean("purchases_suspended")
                        } catch (error: JSONException) {
                            error.printStackTrace()
                            null
                        }
                    } else {
                        try {
                            remote.stickerStore?.getBoolean("purchases_suspended")
                        } catch (error: JSONException) {
                            error.printStackTrace()
                            if (remote.remoteConfig.info.lastFetchStatus != 0) {
                                ExceptionReporter.recordException("Firebase Remote Config invalid JSON", error)
                            }
                            null
                        }
                    }
                    // Only an explicit true blocks the purchase; null or false continue to
                    // purchaseSticker.
                    if (suspended == true) {
                        message.value = resourceProvider.getString(R.string.purchases_suspended)
                        return@launch
                    }
                    purchaseSticker(activity)
                }
                4 -> {
                    restorePurchase()
                }
                else -> {
                    confirmStickerPack(null)
                }
            }
        }
    }

    /**
     * loading is cleared after either outcome but is never set to true here.
     */
    fun setStoreStickerId(storeStickerId: Long) {
        viewModelScope.launch {
            when (val response = stickerRepository.serviceApi.getStickerPackDetails(storeStickerId)) {
                is ResultApi.Success -> {
                    storeItem = response.data.toStickerStorePack()
                    showMergedPlayStoreData()
                }
                else ->
                    errorMessage.value = resourceProvider.getString(R.string.error_purchase_server)
            }
            loading.value = false
        }
    }
}
