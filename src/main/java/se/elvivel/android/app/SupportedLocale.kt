package se.elvivel.android.app

import java.util.Locale

/**
 * Locale that is supported by the app
 *
 * [parentLocale]: Parent locale to fallback to
 * [languageLocalName]: Local name for this language
 */
data class SupportedLocale(
    val locale: Locale,
    val parentLocale: Locale? = null,
    val languageLocalName: String? = null)
