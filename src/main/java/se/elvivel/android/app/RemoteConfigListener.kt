/*
 * Handles completion of remote config tasks for a RemoteConfigFirebase owner, with behaviour
 * chosen by the kind passed in. Kind 1 stores the owner's values and then starts a fetch through
 * fetchConfig, whether or not its own task succeeded. Kind 0, on success, activates the owner's
 * config and chains a kind 2 listener, which stores values once activation completes. As a result,
 * values are stored both before fetching and again after a successful activation.
 */
package se.elvivel.android.app

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfigFetchThrottledException
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.util.Logcat

internal class RemoteConfigListener<T>(private val owner: RemoteConfigFirebase, private val kind: Int) : OnCompleteListener<T> {

    override fun onComplete(task: Task<T>) {
        when (kind) {
            0 -> if (task.isSuccessful) {
                Logcat.e("[Firebase Config] Fetch success")
                owner.remoteConfig.activate().addOnCompleteListener(RemoteConfigListener(owner,2))
            } else {
                Logcat.e("[Firebase Config] Fetch failed")
                if (task.exception != null) {
                    task.exception?.printStackTrace()
                    // Only throttling is sent to ExceptionReporter, wrapped in a new
                    // RuntimeException with throttleEndTimeMillis in the message text; other fetch
                    // failures are only printed and logged.
                    if (task.exception is FirebaseRemoteConfigFetchThrottledException) {
                        val ex = task.exception as FirebaseRemoteConfigFetchThrottledException
                        val throttleEndTimeMillis = ex.throttleEndTimeMillis
                        Logcat.e("[Firebase Config] Failed to fetch RemoteConfig due to FirebaseRemoteConfigFetchThrottledException, throttleEndTimeMillis: $throttleEndTimeMillis")
                        val runtimeEx = RuntimeException("FirebaseRemoteConfigFetchThrottledException")
                        ExceptionReporter.recordException("Failed to fetch RemoteConfig due to FirebaseRemoteConfigFetchThrottledException, throttleEndTimeMillis: $throttleEndTimeMillis", runtimeEx)
                    }
                }
                Logcat.e("[Firebase Config] Failed to fetch RemoteConfig")
            }

            1 -> {
                if (!task.isSuccessful) {
                    // The task's own exception is not passed to the reporter; only its message, or
                    // unknown when that is absent, ends up in the new exception's text.
                    val ex = RuntimeException("[Firebase Config] Failed to load remote_config_default (${task.exception?.message ?: "unknown"})")
                    ExceptionReporter.recordException(ex.message, ex)
                    task.exception?.printStackTrace()
                }
                owner.storeValues()
                RemoteConfigFirebase.fetchConfig(owner, false)
            }

            else -> owner.storeValues()
        }
    }
}
