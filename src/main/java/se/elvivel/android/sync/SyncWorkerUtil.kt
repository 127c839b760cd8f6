/*
 * Enqueues this app's WorkManager jobs, each under a fixed unique name, so repeated calls adjust
 * one job instead of adding copies. Periodic jobs use the `UPDATE` policy, which keeps an existing
 * job under that name and updates its definition. One-time jobs use `REPLACE`, which cancels a
 * pending run with the same name and enqueues the new one. Most schedulers also record a
 * breadcrumb through `ExceptionReporter`. The reminder fallback job is the only one that needs no
 * network.
 */
package se.elvivel.android.sync

import android.app.Application
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import org.joda.time.DateTime
import se.elvivel.android.app.PlayServicesUtility
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.AppSettingsManager

/**
 * The settings manager gates the reminder job, and the Play Services check decides whether the
 * notifications job is scheduled.
 */
class SyncWorkerUtil(application: Application,
                     private val appSettingsManager: AppSettingsManager,
                     private val playServicesUtility: PlayServicesUtility) {

    val context = application

    fun scheduleDlrReportJob() {
        // This constraint requires a connected network of any type, not specifically Wi-Fi.
        val wifi = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        val inputData = Data.Builder().build()

        // Sets a 15-minute period with a 5-minute flex, so each run may happen within the last 5
        // minutes of its period.
        val request = PeriodicWorkRequest.Builder(DlrReporterWorker::class.java, TimeUnit.MINUTES.toMillis(15), TimeUnit.MILLISECONDS,
                TimeUnit.MINUTES.toMillis(5), TimeUnit.MILLISECONDS)
                .setInputData(inputData)
                .setConstraints(wifi)
                .build()

        val workManager = WorkManager.getInstance(context)
        workManager.enqueueUniquePeriodicWork("DlrReporterWorker", ExistingPeriodicWorkPolicy.UPDATE, request)

        ExceptionReporter.recordMessage("[ALARM][JobService] SyncWorkerUtil.scheduleDlrReportJob")
    }

    fun scheduleNotificationsReminderJob() {
        // The setting defaults to `true` when the key is absent. When it is disabled, the method
        // returns early, and a job enqueued by an earlier call stays in place.
        if (!appSettingsManager.settings.getBoolean("message_remind_enabled", true)) {
            return
        }

        // The 2-hour period and 30-minute value are passed as the period and flex interval. Each
        // run may fall in the last 30 minutes of every 2-hour period; this is not an initial
        // delay.
        val reminderFrequencyInMs = TimeUnit.HOURS.toMillis(2)
        val delayTimeInMs = TimeUnit.MINUTES.toMillis(30)

        val inputData = Data.Builder().build()
        val wifi = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

        val request = PeriodicWorkRequest.Builder(NotificationsReminderWorker::class.java, reminderFrequencyInMs, TimeUnit.MILLISECONDS,
                delayTimeInMs, TimeUnit.MILLISECONDS)
                .setInputData(inputData)
                .setConstraints(wifi)
                .build()

        WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork("NotificationsReminderWorker", ExistingPeriodicWorkPolicy.UPDATE, request)

        ExceptionReporter.recordMessage("[JobService] SyncWorkerUtil.scheduleNotificationsReminderJob NotificationsReminderWorker")
    }

    fun scheduleSendFailedMessagesJob() {
        val wifi = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

        val request = OneTimeWorkRequest.Builder(SendFailedMessagesWorker::class.java)
                .setConstraints(wifi)
                .setInitialDelay(1200L, TimeUnit.SECONDS)
                .build()

        WorkManager.getInstance(context)
                .enqueueUniqueWork("SendFailedMessagesWorker", ExistingWorkPolicy.REPLACE, request)

        ExceptionReporter.recordMessage("[JobService] SyncWorkerUtil.scheduleSendFailedMessagesJob SendFailedMessagesWorker")
    }

    /** One sync run as soon as there is a network. */
    fun syncNow() {
        val network = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        // The unique name `"SyncNowWorker"` differs from the periodic `"SyncWorker"` name. An
        // immediate run therefore neither replaces nor updates the periodic job.
        val request = OneTimeWorkRequest.Builder(SyncWorker::class.java)
                .setConstraints(network)
                .build()

        WorkManager.getInstance(context)
                .enqueueUniqueWork("SyncNowWorker", ExistingWorkPolicy.REPLACE, request)

        ExceptionReporter.recordMessage("[JobService] SyncWorkerUtil.syncNow SyncWorker")
    }

    fun scheduleSyncJob() {
        val inputData = Data.Builder().build()
        val wifi = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

        // Sets a 3-hour period with a 1-hour flex, so a sync may run anywhere in the final hour of
        // each 3-hour period.
        val request = PeriodicWorkRequest.Builder(SyncWorker::class.java, TimeUnit.HOURS.toMillis(3), TimeUnit.MILLISECONDS,
                TimeUnit.HOURS.toMillis(1), TimeUnit.MILLISECONDS)
                .setInputData(inputData)
                .setConstraints(wifi)
                .build()

        WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork("SyncWorker", ExistingPeriodicWorkPolicy.UPDATE, request)

        ExceptionReporter.recordMessage("[JobService] SyncWorkerUtil.scheduleSyncJob SyncWorker")
    }

    fun scheduleNotificationsJob() {
        // The job is scheduled only when Play Services are unavailable. Otherwise the method does
        // nothing, and a job enqueued earlier is not cancelled.
        if (!playServicesUtility.isPlayServicesAvailable) {
            val inputData = Data.Builder().build()
            // This builder sets no requirements, so the job may run without a network.
            val wifi = Constraints.Builder().build()
            // Uses a 901000 ms repeat interval with a 5-minute flex window.
            val request = PeriodicWorkRequest.Builder(UnNotifiedNotificationsWorker::class.java, 901000L, TimeUnit.MILLISECONDS,
                    TimeUnit.MINUTES.toMillis(5), TimeUnit.MILLISECONDS)
                    .setInputData(inputData)
                    .setConstraints(wifi)
                    .build()

            WorkManager.getInstance(context)
                    .enqueueUniquePeriodicWork("NotificationsWorker", ExistingPeriodicWorkPolicy.UPDATE, request)
            ExceptionReporter.recordMessage("[JobService] SyncWorkerUtil.scheduleSyncJob NotificationsWorker")
        }
    }

    /**
     * Runs MessageReminderFallbackWorker 5 seconds after the reminder is due, in case the alarm
     * did not fire. Scheduling the same name again replaces the earlier run.
     */
    fun scheduleMessageReminderFallbackWorkerJob(uniqueJobName: String, reminderTime: DateTime) {
        // The delay is the reminder time minus now, plus 5 seconds. A reminder due in 60 s gives
        // 65000 ms. One due 10 s ago gives -5000, which the coercion raises to 0, so the worker is
        // queued to run at once.
        val delayMs = reminderTime.millis - System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(5)
        // No network constraint is set, so the fallback run does not wait for connectivity.
        val request = OneTimeWorkRequest.Builder(MessageReminderFallbackWorker::class.java)
                .setInitialDelay(delayMs.coerceAtLeast(0L), TimeUnit.MILLISECONDS)
                .build()
        WorkManager.getInstance(context)
                .enqueueUniqueWork(uniqueJobName, ExistingWorkPolicy.REPLACE, request)
    }
}
