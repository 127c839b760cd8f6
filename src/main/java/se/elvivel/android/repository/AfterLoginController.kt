package se.elvivel.android.repository

import android.app.Application
import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.sync.SyncWorker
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

    /** One sync run per app version: the unique work name carries the build name, KEEP skips repeats. */
    fun registerOneTimeSyncWorkRequest(buildName: String) {
        val request = OneTimeWorkRequest.Builder(SyncWorker::class.java).build()
        WorkManager.getInstance(context).enqueueUniqueWork("OneTimeSyncWorker-$buildName", ExistingWorkPolicy.KEEP, request)
    }
}
