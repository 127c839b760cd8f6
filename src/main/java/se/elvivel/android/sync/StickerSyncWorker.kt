/*
 * Runs a background sticker sync for the logged-in user. The user and repository are resolved
 * lazily through Koin and read through `.value`. When nobody is logged in, the run counts as
 * successful without syncing.
 */
package se.elvivel.android.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import org.koin.java.KoinJavaComponent.inject
import se.elvivel.android.repository.StickerRepository
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarynetwork.api.ResultApi

class StickerSyncWorker(context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {
    private val currentUser = inject<CurrentUser>(CurrentUser::class.java)
    private val stickerRepository = inject<StickerRepository>(StickerRepository::class.java)
    override suspend fun doWork(): Result {
        if (!currentUser.value.isLogin()) {
            return Result.success()
        }
        val syncStickers = stickerRepository.value.syncStickers()
        // Only `ResultApi.Success` counts as success. Any other sticker sync outcome marks the run
        // as failed, and no retry is requested.
        return if (syncStickers is ResultApi.Success) Result.success() else Result.failure()
    }
}
