package se.elvivel.android.repository

/**
 * Reports the exception and does not rethrow, so callers continue.
 */
class SyncLoggedUserDataErrorHandler(private val repository: Repository) : (RuntimeException) -> Unit {
    override fun invoke(throwable: RuntimeException) {
        repository.exceptionReporter.report(throwable)
    }
}
