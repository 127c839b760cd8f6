package se.elvivel.android.report

import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.json.JSONException
import se.elvivel.android.util.Logcat
import se.elvivel.android.util.extensions.isNotNullOrBlank

class ExceptionReporter {

    companion object {

        @JvmStatic
        fun reportMessage(title: String) {
            // Delegates to recordMessage, which drops null or blank text and swallows any failure
            // while logging.
            return recordMessage(title)
        }

        @JvmStatic
        fun reportException(title: String?, runtimeException: Exception) {
            return recordException(title, runtimeException)
        }

        @JvmStatic
        fun reportThrowable(runtimeException: Throwable) {
            return recordThrowable(runtimeException)
        }

        @JvmStatic
        fun setCustomKey(key: String?, value: String) {
            FirebaseCrashlytics.getInstance().setCustomKey(key, value)
        }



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

        fun recordException(message: String?, throwable: Throwable) {
            // The message is logged before the exception is recorded, so it goes into the
            // Crashlytics log that accompanies that report.
            if (message.isNotNullOrBlank()) {
                recordMessage(message!!)
            }

            throwable.printStackTrace()

            try {
                FirebaseCrashlytics.getInstance().recordException(throwable)
            } catch (exception: IllegalStateException) {
                exception.printStackTrace()
            }
        }

        @Suppress("MemberVisibilityCanBePrivate")
        private fun recordThrowable(throwable: Throwable) {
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
