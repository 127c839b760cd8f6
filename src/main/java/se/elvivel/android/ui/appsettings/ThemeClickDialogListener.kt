/*
 * Callback through which the theme bottom dialog passes the chosen ThemeOption to its parent
 * fragment or activity.
 */
package se.elvivel.android.ui.appsettings

interface ThemeClickDialogListener {

	fun onThemeSelected(option: ThemeOption)

}
