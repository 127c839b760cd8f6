/*
 * Error callback for syncing the logged-in user's data that only forwards the throwable to the
 * exception reporter.
 */
package se.elvivel.android.repository

class SyncLoggedUserDataErrorHandler(private val repository: Repository) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        repository.exceptionReporter.report(throwable)
    }
}
