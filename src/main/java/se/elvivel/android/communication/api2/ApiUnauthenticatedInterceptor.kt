/*
 * Checks every response after it returns. Each unsuccessful one other than 101 goes to
 * ExceptionReporter as an exception type chosen by status code, and a logged-in user who receives
 * 401 is logged out. The response is always returned unchanged, so callers still see the error
 * codes, and reporting and logout happen only as side effects.
 */
package se.elvivel.android.communication.api2

import android.app.Application
import okhttp3.Interceptor
import okhttp3.Response
import se.elvivel.android.app.App
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.librarycurrentuser.CurrentUser

class ApiUnauthenticatedInterceptor(
    val currentUser: CurrentUser,
    val application: Application,
    val exceptionReporter: ExceptionReporter
) : Interceptor {

    /**
     * Gates 401 and 404 reporting and the 401 logout, while the other codes are reported
     * regardless of it.
     */
    val reportErrors = true

    @Suppress("ALWAYS_NULL")
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)

        // 101 Switching Protocols is not 2xx, so isSuccessful is false for it, and excluding it
        // keeps websocket upgrades out of the reports.
        if (!response.isSuccessful && response.code != 101) {
            // Each code maps to its own exception class so reports group by status; for example
            // 418 falls to else and becomes RequestException, with its code, URL and method in the
            // message.
            val requestException: RuntimeException? = when (response.code) {
                401 -> {
                    if (reportErrors) Request401Exception("Request exception Code:${response.code} Url:${request.url} RequestType: ${request.method}") else null
                }
                404 -> {
                    if (reportErrors) Request404Exception("Request exception Code:${response.code} Url:${request.url} RequestType: ${request.method}") else null
                }
                413 -> {
                    Request413Exception("Request exception Code:${response.code} Url:${request.url} RequestType: ${request.method}")
                }
                403 -> {
                    Request403Exception("Request exception Code:${response.code} Url:${request.url} RequestType: ${request.method}")
                }
                500 -> {
                    Request500Exception("Request exception Code:${response.code} Url:${request.url} RequestType: ${request.method}")
                }
                501 -> {
                    Request501Exception("Request exception Code:${response.code} Url:${request.url} RequestType: ${request.method}")
                }
                502 -> {
                    Request502Exception("Request exception Code:${response.code} Url:${request.url} RequestType: ${request.method}")
                }
                else -> {
                    RequestException("Request exception Code:${response.code} Url:${request.url} RequestType: ${request.method}")
                }
            }
            // Null here only when reportErrors is false for a 401 or 404.
            if (requestException != null) {
                exceptionReporter.reportThrowable(requestException)
            }
        }

        if (response.code == 401) {
            if (currentUser.isLogin() && reportErrors) {
                // The cast needs the Application to be an App instance; otherwise it throws
                // ClassCastException inside the network call.
                val app = application as App
                app.logout()
            }
        }
        return response
    }

    class Request401Exception(message: String) : RuntimeException(message)

    class Request501Exception(message: String) : RuntimeException(message)

    class Request502Exception(message: String) : RuntimeException(message)

    class Request500Exception(message: String) : RuntimeException(message)

    class Request413Exception(message: String) : RuntimeException(message)

    class Request403Exception(message: String) : RuntimeException(message)

    class Request404Exception(message: String) : RuntimeException(message)

    class RequestException(message: String) : RuntimeException(message)
}
