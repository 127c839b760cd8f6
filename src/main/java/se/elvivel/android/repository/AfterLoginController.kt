package se.elvivel.android.repository

import android.app.Application
import android.content.Context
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

}
