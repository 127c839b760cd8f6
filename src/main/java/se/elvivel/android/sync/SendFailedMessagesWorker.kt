/*
 * Background job that loads unsent messages with a 24-hour cutoff and a cap of 100 and hands them
 * to the messages module's filterMessages. It skips the work when a data refetch is pending, no
 * user is logged in, or the app is visible. Start, stop and execute steps are recorded through
 * ExceptionReporter. Any exception thrown inside doWork is printed and turned into Result.failure,
 * while every skip and normal finish returns success.
 */
package se.elvivel.android.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import org.koin.java.KoinJavaComponent.inject
import se.elvivel.android.app.AppStatus
import se.elvivel.android.domain.SupertextTime
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.MessagesModule
import se.elvivel.android.repository.Repository
import se.elvivel.android.util.Logcat
import java.util.concurrent.TimeUnit

class SendFailedMessagesWorker(
    private val context: Context,
    workerParams: WorkerParameters
) :
    CoroutineWorker(context, workerParams) {

    private val repositoryLazy = inject<Repository>(Repository::class.java)
    private val appStatusLazy = inject<AppStatus>(AppStatus::class.java)
    private val messagesModuleLazy = inject<MessagesModule>(MessagesModule::class.java)

    override suspend fun doWork(): Result {
        // The early returns inside the try still leave doWork with success; only thrown exceptions
        // reach the catch.
        return try {
            ExceptionReporter.recordMessage("[JobService] SendFailedMessagesWorker.start")
            if (Repository.getNeedDataRefetch(context) || !repositoryLazy.value.currentUser.isLogin()) {
                ExceptionReporter.recordMessage("[JobService] SendFailedMessagesWorker.stopped")
                return Result.success()
            }

            if (appStatusLazy.value.isVisible) {
                // App is in foreground - stopping here
                ExceptionReporter.recordMessage("[JobService] SendFailedMessagesWorker.stopped")
                return Result.success()
            }

            val repository = repositoryLazy.value
            val now = SupertextTime.now()
            // For example, now = 100,000,000 ms gives 100,000,000 − 86,400,000 = 13,600,000 ms as
            // the cutoff.
            val beforeTime = SupertextTime(now.millis - TimeUnit.HOURS.toMillis(24))
            // At most this many messages are requested per run.
            val limit = 100
            val failedMessages = repository.getUnsentMessages(beforeTime, limit)
            ExceptionReporter.recordMessage("[JobService] SendFailedMessagesWorker.execute (afterTime:" + beforeTime.toLogString() + ")(unsentMessages:" + failedMessages.messages.size + ")")
            messagesModuleLazy.value.filterMessages(failedMessages)
            Logcat.d("[JobService] SendFailedMessagesWorker.done: " + failedMessages.messages.size)
            Result.success()
        } catch (e: Exception) {
            e.printStackTrace()
            // Returning failure rather than retry means WorkManager does not re-run this request
            // after an exception.
            Result.failure()
        }
    }
}
