/*
 * Adds fixed client-identification headers, the current locale language and dialect, and the
 * user's auth token to every outgoing request, then passes it down the OkHttp chain. The language
 * comes from LocaleUtils.currentLocale, while the dialect also needs CurrentLocale to report a
 * locale the user selected.
 */
package se.elvivel.android.communication.api2

import android.os.Build
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import se.mitarix.utils.CurrentLocale
import se.elvivel.android.app.LocaleUtils
import se.elvivel.android.util.extensions.isNotNullOrBlank
import se.elvivel.librarycurrentuser.CurrentUser

internal class ApiHeadersInterceptor(
    val currentUser: CurrentUser,
    val localeUtils: LocaleUtils
) : Interceptor {

    @Suppress("ReturnCount")
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val language = LocaleUtils.currentLocale?.language

        // The variant is sent only when the user picked a locale and the variant is not blank, so
        // a system default locale that has a variant sends no dialect header.
        val dialect = if (CurrentLocale.hasUserSelectedLocale(localeUtils.context) && LocaleUtils.currentLocale?.variant.isNotNullOrBlank()) {
            LocaleUtils.currentLocale?.variant
        } else {
            null
        }

        val requestBuilder: Request.Builder = originalRequest.newBuilder()
            .addHeader("X-Features", "15")
            .addHeader("Client-Token", "android")
            .addHeader("Client-OS-Version", Build.VERSION.SDK_INT.toString())
            .addHeader("Client-Version", 1548L.toString())
            .addHeader("Client-Build", "se.elvivel.android")
            .addHeader("Client-Project", "supertext")

        if (language != null) {
            requestBuilder.addHeader("Client-Locale-Language", language)
        }

        if (dialect != null) {
            requestBuilder.addHeader("Client-Locale-Dialect", dialect)
        }

        // A blank token, as before login, sends no Auth-Token header.
        if (currentUser.authToken.isNotBlank()) {
            requestBuilder.addHeader("Auth-Token", currentUser.authToken)
        }

        return chain.proceed(requestBuilder.build())
    }
}
