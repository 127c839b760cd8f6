/*
 * Stores the chosen theme as an int under the key "theme" and maps ThemeOption to AppCompat's
 * default night mode. saveTheme writes and then applies, while applySavedTheme reads the stored
 * int back and applies the matching option.
 */
package se.elvivel.android.ui.appsettings

import androidx.appcompat.app.AppCompatDelegate
import se.mitarix.utils.AppSP
import se.elvivel.android.repository.StatsModule

class ThemeHelper(private val appSettings: AppSP, private val stats: StatsModule) {
    companion object {
        /**
         * Static, so a theme can be applied without an instance; AppCompatDelegate's default night
         * mode is process-wide and affects every AppCompat activity.
         */
        fun applyTheme(themeOption: ThemeOption) {
            when (themeOption) {
                ThemeOption.SYSTEM ->
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                ThemeOption.LIGHT ->
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                ThemeOption.DARK ->
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)

            }
        }
    }

    fun saveTheme(themeOption: ThemeOption) {
        appSettings.putInt(themeOption.value, "theme")
        applyTheme(themeOption)
    }

	fun applySavedTheme() {
        // 0 is passed with the key and matches SYSTEM; a stored value with no matching option, for
        // example 7, also falls back to SYSTEM.
        val savedTheme = appSettings.getInt(0, "theme")
        val savedThemeOption =
            ThemeOption.values().firstOrNull {
                it.value == savedTheme
            } ?: ThemeOption.SYSTEM
        applyTheme(savedThemeOption)
    }

}
