/*
 * Connects a Play Billing client and uses it to look up in-app product details, start purchase
 * flows, and report or restore existing purchases for sticker packs, using each pack's description
 * as its product id. A caller runs connect first; ConnectListener retries at most once after a
 * disconnect. Purchase results from a launched flow come back through onPurchasesUpdated and are
 * re-emitted on purchaseFlow from the manager's own IO scope. mergeWithPlayStoreData and
 * restoreStickerPacks query owned purchases directly: the first writes price and restorable onto
 * the packs it is given, and the second acknowledges purchases and forwards receipts.
 */
package se.elvivel.android.store

import android.app.Activity
import android.app.Application

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetailsResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow

import se.elvivel.android.app.PlayServicesUtility
import se.elvivel.android.communication.model.StickerStore
import se.elvivel.android.repository.StickerRepository
import se.elvivel.librarynetwork.api.ResultApi

class PurchaseManager(
    application: Application,
    private val playServices: PlayServicesUtility,
) : PurchasesUpdatedListener, CoroutineScope {

    /**
     * Every coroutine launched from onPurchasesUpdated is a child of this Job, so cancelling it
     * stops any emissions still waiting.
     */
    override val coroutineContext = Dispatchers.IO + Job()
    /**
     * The manager registers itself as the purchases listener, so every purchase result from a
     * billing flow reaches onPurchasesUpdated.
     */
    val billingClient = BillingClient.newBuilder(application)
        .enablePendingPurchases()
        .setListener(this)
        .build()

    /**
     * With no replay and no buffer, emit suspends until every current collector has taken the
     * value, and a value emitted while nobody collects is lost.
     */
    val purchaseFlow: MutableSharedFlow<PurchaseChannelObject> = MutableSharedFlow()

    suspend fun getProductDetails(ids: List<String>): ProductDetailsResult {
        val list = ids.map { id ->
            QueryProductDetailsParams.Product.newBuilder().apply {
                setProductId(id)
                setProductType(BillingClient.ProductType.INAPP)
            }.build()
        }
        val params = QueryProductDetailsParams.newBuilder().apply {
            setProductList(list)
        }.build()
        return withContext(Dispatchers.IO) {
            billingClient.queryProductDetails(params)
        }
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        // Any non-OK result, including a user cancelling the flow, is dropped, so purchaseFlow
        // only ever carries results from OK updates.
        if (result.responseCode != BillingClient.BillingResponseCode.OK) return

        purchases?.forEach { purchase ->
            launch {
                val purchaseState = purchase.purchaseState
                val isAcknowledged = purchase.isAcknowledged
                val token = purchase.purchaseToken
                purchaseFlow.emit(
                    PurchaseChannelObject(
                        purchaseState,
                        purchase.originalJson,
                        isAcknowledged,
                        token,
                    )
                )
            }
        }
    }

    suspend fun mergeWithPlayStoreData(
        stickerPacks: List<StickerStore.StickerStorePack>,
    ): StickerRepository.ResultMergePlayStoreData {
        // Without Play services the packs come back untouched, with no price or restorable flag
        // set.
        if (!playServices.isPlayServicesAvailable) {
            return StickerRepository.ResultMergePlayStoreData.Success(stickerPacks)
        }

        // Null or blank descriptions are left out of the query, but the loop below still visits
        // those packs; with no matching details their price becomes null.
        val ids = stickerPacks
            .mapNotNull { it.description }
            .filter { it.isNotBlank() }

        val productDetailsResult = getProductDetails(ids)
        // The response code of this query is not checked; its purchasesList is used as returned.
        val purchaseResult = billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().apply {
                setProductType(BillingClient.ProductType.INAPP)
            }.build()
        )

        val responseCode = productDetailsResult.billingResult.responseCode
        val productDetailsList = productDetailsResult.productDetailsList

        // Only on an OK details response are the paid packs changed, in place, on the same objects
        // that are then returned.
        return if (responseCode == BillingClient.BillingResponseCode.OK) {
            stickerPacks.forEach { stickerPack ->
                if (!stickerPack.free) {
                    val key = stickerPack.description
                    val purchase = purchaseResult.purchasesList.firstOrNull {
                        it.products.contains(key)
                    }

                    // Any state other than PENDING counts as restorable, and the flag is only ever
                    // set to true here, never cleared.
                    if (purchase != null &&
                        purchase.purchaseState != Purchase.PurchaseState.PENDING
                    ) {
                        stickerPack.restorable = true
                    }

                    val productDetails = productDetailsList?.firstOrNull {
                        it.productId == key
                    }
                    // Overwrites any earlier price, leaving null when no product matches or the
                    // product has no one-time offer.
                    stickerPack.price = productDetails?.oneTimePurchaseOfferDetails?.formattedPrice
                }
            }
            StickerRepository.ResultMergePlayStoreData.Success(stickerPacks)
        } else {
            // A failed lookup is reported as Failure only when the client is ready and details
            // still came back; otherwise the packs are returned unchanged as Success.
            if (productDetailsList.isNullOrEmpty() ||
                !billingClient.isReady
            ) {
                StickerRepository.ResultMergePlayStoreData.Success(stickerPacks)
            } else {
                StickerRepository.ResultMergePlayStoreData.Failure(
                    productDetailsResult.billingResult.debugMessage
                )
            }
        }
    }

    private suspend fun acknowledgePurchase(
        builder: AcknowledgePurchaseParams.Builder,
    ): BillingResult = withContext(Dispatchers.IO) {
        billingClient.acknowledgePurchase(builder.build())
    }

    /**
     * Returns an error text, or null once the billing screen has launched; null does not mean
     * bought, since the outcome arrives later on purchaseFlow.
     */
    suspend fun buySticker(
        description: String,
        activity: Activity,
    ): String? = withContext(Dispatchers.IO) {
        val productDetailsResult = getProductDetails(listOf(description))
        val billingResult = productDetailsResult.billingResult

        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            return@withContext billingResult.debugMessage
        }

        val details = productDetailsResult.productDetailsList
        if (details.isNullOrEmpty()) {
            return@withContext "No product details, probably build is not production"
        }

        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder().apply {
                // Only one id was queried, so the first entry is the product to buy.
                setProductDetails(details[0])
            }.build()
        )

        val flowParams = BillingFlowParams.newBuilder().apply {
            setProductDetailsParamsList(productDetailsParamsList)
        }.build()

        val launchResult = billingClient.launchBillingFlow(activity, flowParams)
        if (launchResult.responseCode != BillingClient.BillingResponseCode.OK) {
            launchResult.debugMessage
        } else {
            null
        }
    }

    /**
     * For each pack, only the first purchase listing its description is handled, and packs with no
     * matching purchase are skipped.
     */
    suspend fun restoreStickerPacks(
        stickerPacks: List<StickerStore.StickerStorePack>,
        sendReceiptToServer: suspend (packId: Long, originalJson: String) -> ResultApi<*>,
    ): ResultApi<*> {
        val purchases = billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
        )

        var result: ResultApi<*>? = null

        stickerPacks.forEach { stickerPack ->
            purchases.purchasesList.firstOrNull {
                it.products.contains(stickerPack.description)
            }?.let { purchase ->
                val purchaseState = purchase.purchaseState

                // The result of acknowledging is not checked, and the receipt below is sent
                // whatever the purchase state, pending included.
                if (purchaseState == Purchase.PurchaseState.PURCHASED &&
                    !purchase.isAcknowledged
                ) {
                    acknowledgePurchase(
                        AcknowledgePurchaseParams.newBuilder().apply {
                            setPurchaseToken(purchase.purchaseToken)
                        }
                    )
                }

                val purchaseResult = sendReceiptToServer(
                    stickerPack.packId,
                    purchase.originalJson
                )

                // Keep the last Failure or NetworkError, otherwise the first result
                if (purchaseResult is ResultApi.Failure ||
                    purchaseResult is ResultApi.NetworkError
                ) {
                    // For example, results Success, Failure A, Success, NetworkError B end with B,
                    // while Success C then SuccessEmpty end with C.
                    result = purchaseResult
                } else if (result == null) {
                    result = purchaseResult
                }
            }
        }

        // With no pack matching a purchase nothing was restored: an empty success.
        return result ?: ResultApi.SuccessEmpty.EMPTY
    }

    /**
     * Does nothing while the client is ready, so calling it again after a successful connection
     * starts no second connection.
     */
    fun connect(reconnect: Boolean) {
        if (!billingClient.isReady) {
            billingClient.startConnection(
                ConnectListener(
                    reconnect = reconnect,
                    manager = this,
                )
            )
        }
    }

    class ConnectListener(
        val reconnect: Boolean,
        val manager: PurchaseManager,
    ) : BillingClientStateListener {
        override fun onBillingServiceDisconnected() {
            // The retry listener is built with reconnect set to false, so a second disconnect in a
            // row is not retried.
            if (reconnect &&
                !manager.billingClient.isReady
            ) {
                manager.billingClient.startConnection(
                    ConnectListener(
                        reconnect = false,
                        manager = manager,
                    )
                )
            }
        }

        /**
         * The setup result, OK or not, is dropped here; a client that failed to set up shows only
         * through isReady and later query results.
         */
        override fun onBillingSetupFinished(result: BillingResult) {
            // No-op
        }
    }
}
