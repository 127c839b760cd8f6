/*
 * Applies one app-wide locale through AppCompat's per-app locale API. Explicit choices are saved
 * to the default shared preferences before being applied. init() applies the current choice once
 * and then registers a receiver for system locale changes, which calls setLocale(null) again so
 * the app picks up the saved choice or the new default. Every applied locale is also kept in the
 * companion's currentLocale, which is shared across all instances. getSupportedLocales builds the
 * fixed list of locales the app offers.
 */
package se.elvivel.android.app

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.os.LocaleListCompat
import androidx.preference.PreferenceManager
import java.util.Locale
import se.mitarix.utils.CurrentLocale
import se.elvivel.android.util.Logcat

class LocaleUtils(application: Application) {
    val context: Context = application
    /**
     * Built in the init block because it needs this instance, but it only starts receiving once
     * init() registers it.
     */
    private val localeChangedReceiver: LocaleChangedReceiver

    init {
        localeChangedReceiver = LocaleChangedReceiver(this)
    }

    /**
     * Applies the saved choice (or the default locale) and follows later system locale changes.
     */
    fun init() {
        setLocale(null)
        // A system broadcast reaches a not-exported receiver too.
        ContextCompat.registerReceiver(context, localeChangedReceiver, IntentFilter(Intent.ACTION_LOCALE_CHANGED), ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /**
     * A non-null locale is saved with commit(), which writes synchronously, before it is applied;
     * null saves nothing. Example: Locale("in", "bn", "ID_rBN") stores language "in", country "BN"
     * (Locale upper-cases the country) and variant "ID_rBN".
     */
    fun setLocale(locale: Locale?) {
        if (locale != null) {
            // Persist if locale was specifically selected.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("user_selected_locale_iso", locale.language)
                .putString("user_selected_locale_country", locale.country ?: "")
                .putString("user_selected_locale_variant", locale.variant ?: "")
                .commit()
        }

        val newLocale: Locale
        if (locale != null) {
            newLocale = locale
        } else {
            // Read setting since we didn't set it from user selection.
            newLocale = CurrentLocale.getUserSelectedLocale(context) ?: Locale.getDefault()
        }

        // Updated before the AppCompat call, so readers of the companion field see the new locale
        // even while the app locale change is still being applied.
        currentLocale = newLocale
        Logcat.debug("Setting locale to $newLocale")
        // A single-element list replaces the whole application locale list, so no fallback locales
        // stay behind.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.create(currentLocale!!))
    }

    /**
     * Reapplies the locale only when AppCompat already holds a non-empty application locale list;
     * with an empty list the broadcast is ignored.
     */
    private class LocaleChangedReceiver(private val localeUtils: LocaleUtils) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val currentLocales: LocaleListCompat = AppCompatDelegate.getApplicationLocales()
            if (!currentLocales.isEmpty) {
                val currentLocale: Locale? = currentLocales.get(0)
                // Null re-reads the saved choice, or follows the default locale if nothing was
                // saved, without saving anything as a user choice.
                localeUtils.setLocale(null)
            }
        }
    }

    companion object {
        /**
         * Stays null until the first setLocale call; it is set on the companion, not per instance.
         */
        var currentLocale: Locale? = null

        @JvmStatic
        fun getSupportedLocales(): List<SupportedLocale> {
            // Order here is the order of the returned list. Entries that pass a local name are
            // labelled with that name by localeDisplayName; the others use the locale's own
            // display name.
            return listOf(
                SupportedLocale(Locale("en")),
                SupportedLocale(Locale("id"), languageLocalName = "Bahasa Indonesia"),
                SupportedLocale(Locale("in", "bn", "ID_rBN"), Locale("id"), "Bahasa Bali"),
                SupportedLocale(Locale("in", "ba", "ID_rBA"), Locale("id"), "Bahasa Banjar"),
                SupportedLocale(Locale("in", "jv", "ID_rJV"), Locale("id"), "Bahasa Jawa"),
                SupportedLocale(Locale("in", "la", "ID_rLA"), Locale("id"), "Bahasa Lampung"),
                SupportedLocale(Locale("in", "ma", "ID_rMA"), Locale("id"), "Bahasa Makassar"),
                SupportedLocale(Locale("in", "mn", "ID_rMN"), Locale("id"), "Bahasa Manggarai"),
                SupportedLocale(Locale("in", "mm", "ID_rMM"), Locale("id"), "Bahasa Manado"),
                SupportedLocale(Locale("in", "pm", "ID_rPM"), Locale("id"), "Bahasa Melayu Pontianak"),
                SupportedLocale(Locale("in", "mi", "ID_rMI"), Locale("id"), "Bahasa Minang"),
                SupportedLocale(Locale("in", "su", "ID_rSU"), Locale("id"), "Bahasa Sunda"),
                SupportedLocale(Locale("sv"))
            )
        }
    }
}
