/*
 * Background job that shows past reminders through the reminders module. It runs only when no data
 * refetch is pending and the injected CurrentUser is logged in, and every normal path returns
 * success.
 */
package se.elvivel.android.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import org.koin.java.KoinJavaComponent.inject
import se.elvivel.android.repository.Repository
import se.elvivel.android.ui.reminder.RemindersModule
import se.elvivel.android.util.Logcat
import se.elvivel.librarycurrentuser.CurrentUser

class MessageReminderFallbackWorker(
    private val context: Context,
    workerParams: WorkerParameters
) :
    CoroutineWorker(context, workerParams) {

    private val remindersModuleLazy = inject<RemindersModule>(RemindersModule::class.java)
    private val currentUserLazy = inject<CurrentUser>(CurrentUser::class.java)

    override suspend fun doWork(): Result {
        // The Koin lazies resolve only on first .value, so a pending refetch exits before
        // CurrentUser or the reminders module is created.
        if (Repository.getNeedDataRefetch(context) || !currentUserLazy.value.isLogin()) {
            return Result.success()
        }
        Logcat.d("[ALARM][JobService] MessageReminderFallbackWorker.doJob")
        remindersModuleLazy.value.showPastReminders()
        return Result.success()
    }
}
