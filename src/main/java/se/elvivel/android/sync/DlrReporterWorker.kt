/*
 * Background job that asks the DLR module to report every unreported DLR, but only when no data
 * refetch is pending and a user is logged in. Both the skip path and the normal path return
 * success.
 */
package se.elvivel.android.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import org.koin.java.KoinJavaComponent.inject
import se.elvivel.android.repository.DLRModule
import se.elvivel.android.repository.Repository
import se.elvivel.android.util.Logcat

class DlrReporterWorker(
    private val context: Context,
    workerParams: WorkerParameters
) :
    CoroutineWorker(context, workerParams) {

    private val repositoryLazy = inject<Repository>(Repository::class.java)
    private val dlrModuleLazy = inject<DLRModule>(DLRModule::class.java)

    override suspend fun doWork(): Result {
        // The refetch flag is checked first, so when a refetch is pending the repository is never
        // resolved. A skipped run still counts as success, so it is not retried.
        if (Repository.getNeedDataRefetch(context) || !repositoryLazy.value.currentUser.isLogin()) {
            return Result.success()
        }

        Logcat.d("[JobService] DlrReporterWorker.doJob")
        dlrModuleLazy.value.reportAllUnreportedDLR()
        return Result.success()
    }
}
