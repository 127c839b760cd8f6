/*
 * Acts as a Throwable callback that passes each error only to the repository's exception reporter.
 */
package se.elvivel.android.repository

internal class UpdateLoggedUserDataErrorHandler(private val repository: Repository) :
    (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        repository.exceptionReporter.reportThrowable(throwable)
    }
}
