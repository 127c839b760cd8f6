package se.elvivel.android.repository

/**
 * A function type, so it can be passed as an error callback; it only reports and never rethrows.
 */
internal class UpdateLoggedUserDataErrorHandler(private val repository: Repository) :
    (RuntimeException) -> Unit {
    override fun invoke(throwable: RuntimeException) {
        repository.exceptionReporter.reportThrowable(throwable)
    }
}
