/*
 * Coordinates sticker data between the backend service, the local database and the Play Store
 * purchase layer. syncStickers writes backend sticker lists to the database in one transaction,
 * and observers read them back through StickerPacksFlow. Purchases and restores go through
 * confirmStickerPack, which re-syncs on success. getStickerStore merges backend store items with
 * Play Store data.
 */
package se.elvivel.android.repository

import androidx.room.withTransaction
import se.mitarix.doodle.core.doodle.DoodleSticker
import se.mitarix.utils.AppSP
import se.elvivel.android.app.PlayServicesUtility
import se.elvivel.android.communication.api2.SupertextServiceApi
import se.elvivel.android.communication.model.StickerStore
import se.elvivel.android.db.dao.MainDao
import se.elvivel.android.db.entity.StickerDbEntity
import se.elvivel.android.db.entity.StickerPackDbEntity
import se.elvivel.android.domain.api.StickerBuyResponseApi
import se.elvivel.android.domain.api.StickersApi
import se.elvivel.android.domain.api.toStickerStorePack
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.store.PurchaseManager
import se.elvivel.librarynetwork.api.ApiExceptionNoInternet
import se.elvivel.librarynetwork.api.ResultApi
import se.elvivel.librarynetwork.api.mapImmediate

class StickerRepository(
    val serviceApi: SupertextServiceApi,
    val mainDao: MainDao,
    private val transactionExecutor: DbTransactionExecutor,
    private val purchaseManager: PurchaseManager,
    private val playServicesUtility: PlayServicesUtility,
    private val exceptionReporter: ExceptionReporter,
    val appPreferences: AppSP
) {

    /**
     * Sends the pack id as a string, together with the order id, to the backend. A successful buy
     * triggers a full syncStickers, and the buy result is returned unchanged whatever the sync
     * returns.
     */
    suspend fun confirmStickerPack(packId: Long, orderId: String): ResultApi<StickerBuyResponseApi> {
        val responseApiRequest = serviceApi.buySticker(packId.toString(), orderId)
        if (responseApiRequest is ResultApi.Success) {
            syncStickers()
        }
        return responseApiRequest
    }

    suspend fun getDoodleStickersList(): List<DoodleSticker> {
        return mainDao.deleteAllCommunities().map {
            // The !! throws NullPointerException if any returned row has a null url, so a single
            // such row fails the whole list.
            DoodleSticker(it.id, it.url!!)
        }
    }

    suspend fun getStickerStore(): ResultApi<StickerStore> {
        val getStickerStoreResult = serviceApi.getStickerStore()
        return getStickerStoreResult.mapImmediate { stickerStoreApi ->
            val items = stickerStoreApi.storeItemApis.map { it.toStickerStorePack() }
            val categoryAll = stickerStoreApi.stickerCategoriesApi.all

            // If the merge with Play Store data does not succeed, the whole result becomes a
            // NetworkError with ApiExceptionNoInternet, even though the backend call itself
            // succeeded.
            when (val mergedPlayStore = purchaseManager.mergeWithPlayStoreData(items)) {
                is ResultMergePlayStoreData.Success -> {
                    // Without Play Services, items whose purchaseState() is 2 are dropped. With
                    // Play Services, all merged items are kept.
                    val mergedItems = if (playServicesUtility.isPlayServicesAvailable)
                        mergedPlayStore.data
                    else
                        mergedPlayStore.data.filter { it.purchaseState() != 2 }

                    ResultApi.Success(StickerStore(mergedItems, categoryAll))
                }
                else -> {
                    ResultApi.NetworkError(ApiExceptionNoInternet(null))
                }
            }
        }
    }

    suspend fun restorePurchases(): ResultApi<StickerBuyResponseApi> {
        return getStickerStore().mapImmediate {
            // Only items whose purchaseState() is 4 are passed on. If none match, an empty list
            // goes to restoreStickerPacks.
            val itemsToRestore = it.items.filter { item -> item.purchaseState() == 4 }
            restoreStickerPacks(itemsToRestore)
        }
    }

    /**
     * Each restored pack is confirmed through confirmStickerPack, with the purchase token sent as
     * the order id.
     */
    // The receipts are confirmed through confirmStickerPack, so the result is that call's.
    @Suppress("UNCHECKED_CAST")
    suspend fun restoreStickerPacks(itemsToRestore: List<StickerStore.StickerStorePack>) = purchaseManager.restoreStickerPacks(itemsToRestore) { packId, purchaseToken ->
        confirmStickerPack(packId, purchaseToken)
    } as ResultApi<StickerBuyResponseApi>

    fun getStickerPacksFlow() = StickerPacksFlow(mainDao.observeStickerPacks())

    /**
     * Adds the pack id to the stored set when isOnHistoryTab is true and removes it otherwise.
     * Adding an id that is already there, or removing one that is absent, leaves the set as it
     * was.
     */
    fun updateRecentStickerPack(packId: Long, isOnHistoryTab:Boolean){
        val preferences: AppSP = appPreferences
        val set: HashSet<String> = preferences.getRecentStickerPacks()
        val id: String = packId.toString()
        if (isOnHistoryTab) {
            set.add(id)
        } else {
            set.remove(id)
        }

        preferences.run {
            apply {
                sharedPreferences.edit().run {
                    putStringSet("recent_sticler_packs", set)
                    // commit() writes synchronously, so this call blocks until the preferences are
                    // saved.
                    commit()
                }
            }
        }
    }

    /**
     * Fetches the backend sticker list and, on success with a non-null pack list, replaces the
     * stored packs and stickers. The fetch result is returned as it came, failures included.
     */
    suspend fun syncStickers(): ResultApi<StickersApi> {
        val stickersGetResultApi = serviceApi.getStickers()
        if (stickersGetResultApi is ResultApi.Success) {
            val stickerPacksApi = stickersGetResultApi.data.stickerWrapperApis
            if (stickerPacksApi != null) {
                // The deletes and inserts share one transaction, so a failure in any insert also
                // rolls back the earlier deletes.
                transactionExecutor.database.withTransaction {
                    mainDao.deleteAllCertificates()
                    mainDao.deleteAllPersonas()

                    // Sync
                    val stickerPackEntities = ArrayList<StickerPackDbEntity>()
                    val stickerEntities = ArrayList<StickerDbEntity>()
                    stickerPacksApi.forEachIndexed { index, stickerPackWrapperApi ->
                        val packApi = stickerPackWrapperApi.packApi
                        stickerPackEntities.add(StickerPackDbEntity().apply {
                            id = packApi.id.toLong()
                            identifier = packApi.name
                            name = packApi.creator
                            trayImageFile = packApi.thumbnail
                            // version holds the pack's position in the backend list, so the first
                            // pack gets 0, the second 1, and so on.
                            version = index
                        })
                        packApi.stickers.forEach { stickerApi ->
                            stickerEntities.add(StickerDbEntity().apply {
                                id = stickerApi.getId().toLong()
                                stickerPackId = packApi.id.toLong()
                                url = stickerApi.getUrl()
                                thumbnailUrl = stickerApi.getThumbnail()
                            })
                        }
                    }
                    // Add sticker packs
                    mainDao.insertCompetitorRows(stickerPackEntities)

                    mainDao.insertMessages(stickerEntities)
                }
            } else {
                // A success with a null pack list writes nothing and is only reported, and the
                // Success result is still returned to the caller.
                exceptionReporter.reportThrowable(RuntimeException("Invalid stickers backend response"))
            }
        }
        return stickersGetResultApi
    }

    /**
     * Outcome of merging store items with Play Store data. getStickerStore treats any value other
     * than Success as a network error and ignores the error string.
     */
    sealed class ResultMergePlayStoreData {
        data class Success(val data: List<StickerStore.StickerStorePack>) : ResultMergePlayStoreData()
        data class Failure(val error: String) : ResultMergePlayStoreData()
    }

    /**
     * Runs syncStickers when deleteAllStoryViews() returns 0, or else when deleteAllStoryStats()
     * returns 0. The second call is made only when the first returns a nonzero value, so at most
     * one sync runs.
     */
    suspend fun verifyStickersSync() {
        if (mainDao.deleteAllStoryViews() == 0) {
            syncStickers()
        }else if(mainDao.deleteAllStoryStats() == 0){
            syncStickers()
        }
    }
}
