/*
 * Reads a user-chosen locale from the default preferences, where it is stored as separate
 * language, country and variant strings.
 */
package se.mitarix.utils

import android.content.Context

import androidx.preference.PreferenceManager

import java.util.Locale

class CurrentLocale {
    companion object {
        fun hasUserSelectedLocale(context: Context): Boolean {
            val sp = PreferenceManager.getDefaultSharedPreferences(context)
            // A missing or blank language string counts as no selection.
            return !sp.getString("user_selected_locale_iso", "").isNullOrBlank()
        }

        fun getUserSelectedLocale(context: Context) : Locale? {
            val sp = PreferenceManager.getDefaultSharedPreferences(context)
            val iso = sp.getString("user_selected_locale_iso", "")
            if (iso.isNullOrBlank()) {
                return null
            }
            val country = sp.getString("user_selected_locale_country", "")
            val variant = sp.getString("user_selected_locale_variant", "")

            // A blank country gives a language-only locale and the variant is ignored: language sv
            // with no country yields Locale("sv").
            return if (country.isNullOrBlank()) {
                Locale(iso)
            } else {
                Locale(iso, country, variant ?: "")
            }
        }
    }
}
