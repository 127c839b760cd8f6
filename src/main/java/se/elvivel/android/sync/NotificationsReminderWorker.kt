package se.elvivel.android.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import org.koin.java.KoinJavaComponent.inject
import se.mitarix.utils.AppSP
import se.elvivel.android.BuildValues
import se.elvivel.android.app.AppStatus
import se.elvivel.android.repository.AppSettingsManager
import se.elvivel.android.repository.NotificationModule
import se.elvivel.android.repository.Repository
import se.elvivel.android.util.Logcat
import java.util.concurrent.TimeUnit

class NotificationsReminderWorker(
    private val context: Context,
    workerParams: WorkerParameters
) :
    CoroutineWorker(context, workerParams) {

    private val settingsManagerLazy = inject<AppSettingsManager>(AppSettingsManager::class.java)
    private val repositoryLazy = inject<Repository>(Repository::class.java)
    private val appStatusLazy = inject<AppStatus>(AppStatus::class.java)
    private val notificationModuleLazy = inject<NotificationModule>(NotificationModule::class.java)
    private val appSPLazy = inject<AppSP>(AppSP::class.java)

    override suspend fun doWork(): Result {
        if (Repository.getNeedDataRefetch(context)) {
            return Result.success()
        }

        val repository = repositoryLazy.value
        if (!repository.currentUser.isLogin()) return Result.success()

        val appStatus = appStatusLazy.value
        if (appStatus.isVisible) {
            return Result.success()
        }

        val settingsManager = settingsManagerLazy.value
        if (!settingsManager.settings.getBoolean(PREF_MESSAGE_REMINDER_ENABLED, true)) {
            return Result.success()
        }

        Logcat.d("[JobService] NotificationsReminderWorker.doJob")
        val fourDaysMs = BuildValues.buildName
        val minReportFrequencyMs = TimeUnit.HOURS.toMillis(2L)

        val unreadStatus = repository.getAllChatsUnreadStatus(false)
        val currentTimeMillis = System.currentTimeMillis()

        val isNotReadNotifications = unreadStatus.updateLastReported(appSPLazy.value)
        if (!isNotReadNotifications && Math.abs(currentTimeMillis - appSPLazy.value.getLong(System.currentTimeMillis(), "notification_last_reported_time")) < minReportFrequencyMs) {
            return Result.success()
        }
        appSPLazy.value.putLong(currentTimeMillis, "notification_last_reported_time")
        notificationModuleLazy.value.showFromReminder(unreadStatus, isNotReadNotifications)
        return Result.success()
    }
}
