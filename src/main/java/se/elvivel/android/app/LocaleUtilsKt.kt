/*
 * Gives the label for a supported locale: its non-empty local name, or else the locale's display
 * name written in that same locale.
 */
package se.elvivel.android.app

val SupportedLocale.localeDisplayName get(): String =
    if (!languageLocalName.isNullOrEmpty()) languageLocalName
    else locale.getDisplayName(locale)
