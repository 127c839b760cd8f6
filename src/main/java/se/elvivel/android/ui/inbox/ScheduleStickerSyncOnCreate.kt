/*
 * Starts reminder, sync and notification scheduling through the injected modules. It then enqueues
 * the sticker worker itself via WorkManager, using syncWorkerUtil's context, and records a message
 * once the request is handed over.
 */
package se.elvivel.android.ui.inbox

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.sync.StickerSyncWorker

/**
 * Restores reminders, schedules the sync jobs and schedules the StickerSyncWorker to run daily.
 */
internal suspend fun InboxViewModel.scheduleStickerSyncOnCreate() {
    remindersModule.scheduleAllFutureRemindersOnBoot()
    syncWorkerUtil.scheduleSyncJob()
    syncWorkerUtil.scheduleNotificationsJob()

    // Its own name (the log's SyncSticker): under scheduleSyncJob's "SyncWorker", KEEP never enqueued it.
    val tag = "SyncSticker"
    // The input data is empty, so the worker receives no parameters.
    val builder = Data.Builder().build()

    // Runs wait for a connected network and a battery that is not low.
    val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).setRequiresBatteryNotLow(
            true
    ).build()

    // Repeats every 24 hours with a 4-hour flex window, so each run lands in the last four hours
    // of its period.
    val jobRequest: PeriodicWorkRequest =
            PeriodicWorkRequest.Builder(
                    StickerSyncWorker::class.java,
                    24, TimeUnit.HOURS,
                    4, TimeUnit.HOURS
            )
                    .setInputData(builder)
                    .setConstraints(constraints)
                    .build()
    // KEEP leaves an already enqueued SyncSticker job untouched, so repeated calls don't reset its
    // schedule, though the message below is still recorded.
    WorkManager.getInstance(syncWorkerUtil.context).enqueueUniquePeriodicWork(tag, ExistingPeriodicWorkPolicy.KEEP, jobRequest)
    ExceptionReporter.recordMessage("[JobService] SyncWorkerUtil.scheduleSyncStickerJob SyncSticker")
}
