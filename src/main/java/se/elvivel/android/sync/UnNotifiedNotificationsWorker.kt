package se.elvivel.android.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import org.koin.java.KoinJavaComponent.inject
import se.elvivel.android.repository.NotificationModule
import se.elvivel.android.repository.Repository
import se.elvivel.librarycurrentuser.CurrentUser

/**
 * Polls for messages that got no notification (devices without Play Services receive no pushes)
 * and shows them; NotificationModule marks them notified.
 */
class UnNotifiedNotificationsWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    private val workerRepositoryLazy = inject<NotificationsWorkerRepository>(NotificationsWorkerRepository::class.java)
    private val notificationModuleLazy = inject<NotificationModule>(NotificationModule::class.java)
    private val currentUserLazy = inject<CurrentUser>(CurrentUser::class.java)

    override suspend fun doWork(): Result {
        if (Repository.getNeedDataRefetch(context) || !currentUserLazy.value.isLogin()) {
            return Result.success()
        }
        notificationModuleLazy.value.showUnnotifiedMessages(workerRepositoryLazy.value.getUnNotifiedMessages())
        return Result.success()
    }
}
