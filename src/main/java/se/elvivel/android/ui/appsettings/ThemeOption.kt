/*
 * Theme choices whose value is both the int kept in settings and the item id matched in the bottom
 * dialog, each with a string resource for its label.
 */
package se.elvivel.android.ui.appsettings

import androidx.annotation.StringRes
import se.elvivel.android.R

enum class ThemeOption(
    val value: Int,
    @StringRes val titleRes: Int
) {
    SYSTEM(0, R.string.appearance_theme_system),
    LIGHT(1, R.string.appearance_theme_light),
    DARK(2, R.string.appearance_theme_dark);

    companion object
}
