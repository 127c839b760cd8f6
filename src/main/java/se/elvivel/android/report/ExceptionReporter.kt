package se.elvivel.android.report

import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.json.JSONException
import se.elvivel.android.util.Logcat

class ExceptionReporter {

    /** Crash reports are collected from here on. */
    fun init() {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
    }

    fun log(throwable: Throwable) = Companion.recordThrowable(throwable)

    fun recordMessage(message: String) = Companion.recordMessage(message)

    fun recordThrowable(throwable: Throwable) = Companion.recordThrowable(throwable)

    fun report(throwable: Throwable) = Companion.recordThrowable(throwable)

    fun reportMessage(title: String) = Companion.reportMessage(title)

    fun reportException(title: String?, exception: Exception) = Companion.reportException(title, exception)

    fun reportThrowable(throwable: Throwable) = Companion.reportThrowable(throwable)

    fun setCustomKey(key: String?, value: String) = Companion.setCustomKey(key, value)

    companion object {

        fun reportMessage(title: String) {
            // Delegates to recordMessage, which drops null or blank text and swallows any failure
            // while logging.
            return recordMessage(title)
        }

        @JvmStatic
        fun reportException(title: String?, runtimeException: Exception) {
            return recordException(title, runtimeException)
        }

        fun reportThrowable(runtimeException: Throwable) {
            return recordThrowable(runtimeException)
        }

        fun setCustomKey(key: String?, value: String) {
            FirebaseCrashlytics.getInstance().setCustomKey(key ?: "", value)
        }

        @JvmStatic
        fun report(message: String?, throwable: Throwable) = recordException(message, throwable)

        @JvmStatic
        fun log(message: String) = recordMessage(message)

        @JvmStatic
        fun sendBreadcrumb(message: String) = recordMessage(message)

        /** The message goes to the log and is recorded as an exception of its own. */
        @JvmStatic
        fun recordMessageForException(message: String) = recordException(message, RuntimeException(message))

        fun recordMessage(message: String?) {
            try {
                if (!message.isNullOrBlank()) {
                    Logcat.d("[ERL] $message")
                    FirebaseCrashlytics.getInstance().log(message)
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }

        @JvmStatic
        fun recordException(message: String?, throwable: Throwable) {
            // The message is logged before the exception is recorded, so it goes into the
            // Crashlytics log that accompanies that report.
            if (!message.isNullOrBlank()) {
                recordMessage(message!!)
            }

            throwable.printStackTrace()

            try {
                FirebaseCrashlytics.getInstance().recordException(throwable)
            } catch (exception: IllegalStateException) {
                exception.printStackTrace()
            }
        }

        fun recordThrowable(throwable: Throwable) {
            recordException(throwable.message, throwable)
        }

        fun recordJsonParseFailure(error: JSONException, tag: String) {
            // Example: tag "Chat" and message "bad key" log "[Chat] bad key" and record
            // "FailToParseJSON. bad key". A null message appears as "null".
            val errorMessage = error.message
            recordException(
                "[$tag] $errorMessage",
                RuntimeException("FailToParseJSON. $errorMessage")
            )
        }
    }
}

/** Records the text (null logs nothing) with the given exception, by default one carrying the text. */
fun String?.recordException(throwable: Throwable = RuntimeException(this)) =
    ExceptionReporter.recordException(this, throwable)

fun Throwable.recordException() = ExceptionReporter.recordThrowable(this)
