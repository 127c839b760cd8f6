package se.elvivel.android.repository

import android.app.Application
import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.sync.SyncWorkerUtil

class AfterLoginController(
    context: Application,
    private val syncWorkerUtil: SyncWorkerUtil,
    private val featureGate: FeatureGate,
) {
    /**
     * Stored as a plain Context. The Application lives as long as the process.
     */
    val context = context as Context

    /**
     * One PNGReminderWorker run per app version (it syncs the chats and, with none, suggests PNG; its caller
     * registers it only where the PNG flag allows): the unique work name carries the build name, KEEP skips repeats.
     */
    fun registerOneTimeSyncWorkRequest(buildName: String) {
        val request = OneTimeWorkRequest.Builder(PNGReminderWorker::class.java).build()
        WorkManager.getInstance(context).enqueueUniqueWork("OneTimeSyncWorker-$buildName", ExistingWorkPolicy.KEEP, request)
    }
}
