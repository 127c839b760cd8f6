/*
 * On a boot broadcast, schedules five background jobs through SyncWorkerUtil, then starts two
 * GlobalScope coroutines. One shows an unread-chats reminder notification when the
 * message_remind_enabled preference allows it. The other shows past reminders and then schedules
 * future ones. Dependencies come from Koin as Lazy values, so nothing is resolved until onReceive
 * first reads them. Errors thrown directly in onReceive go to its catch, and errors inside the
 * coroutines go to bootExceptionHandler.
 */
package se.elvivel.android.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlin.Lazy
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import se.mitarix.utils.AppSP
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.AppSettingsManager
import se.elvivel.android.repository.NotificationModule
import se.elvivel.android.repository.Repository
import se.elvivel.android.sync.SyncWorkerUtil
import se.elvivel.android.ui.reminder.RemindersModule

class BootCompleted : BroadcastReceiver() {

    /**
     * Created together with the receiver, but looked up in Koin only on the first .value call.
     */
    private val repository: Lazy<Repository> = KoinJavaComponent.inject(Repository::class.java)
    private val notificationModule: Lazy<NotificationModule> = KoinJavaComponent.inject(NotificationModule::class.java)
    private val syncWorkerUtil: Lazy<SyncWorkerUtil> = KoinJavaComponent.inject(SyncWorkerUtil::class.java)
    private val appSettingsManager: Lazy<AppSettingsManager> = KoinJavaComponent.inject(AppSettingsManager::class.java)
    private val remindersModule: Lazy<RemindersModule> = KoinJavaComponent.inject(RemindersModule::class.java)
    private val appSP: Lazy<AppSP> = KoinJavaComponent.inject(AppSP::class.java)

    /**
     * launch returns at once, so a coroutine failure never reaches the try/catch in onReceive;
     * this handler logs and reports it under the same message.
     */
    private val bootExceptionHandler = CoroutineExceptionHandler { _, t ->
        t.printStackTrace()
        ExceptionReporter.recordException("Boot Completed Exception", t)
    }

    override fun onReceive(context: Context, intent: Intent) {
        try {
            // All scheduling runs inside one try, so a throw from any call skips the calls after
            // it and both launches below.
            syncWorkerUtil.value.scheduleNotificationsReminderJob()
            syncWorkerUtil.value.scheduleSendFailedMessagesJob()
            syncWorkerUtil.value.scheduleSyncJob()
            syncWorkerUtil.value.scheduleNotificationsJob()
            syncWorkerUtil.value.scheduleDlrReportJob()

            // Defaults to true when the preference was never written.
            val showMessageRemindNotifications =
                appSP.value.getBoolean("message_remind_enabled", true)
            if (showMessageRemindNotifications) {
                GlobalScope.launch(bootExceptionHandler) {
                    val status = repository.value.getAllChatsUnreadStatus(true)

                    notificationModule.value.showFromReminder(status, status.updateLastReported(appSP.value))
                }
            }

            // Past reminders are shown and cleared before the future ones are scheduled again.
            GlobalScope.launch(bootExceptionHandler) {
                remindersModule.value.showPastReminders()
                remindersModule.value.scheduleAllFutureRemindersOnBoot()
            }
        } catch (t: Throwable) {
            t.printStackTrace()
            ExceptionReporter.recordException("Boot Completed Exception", t)
        }
    }
}
