/*
 * Opens the system app-details settings page for this app, started for a result with request code
 * 121.
 */
package se.elvivel.android.ui.contacts

import android.content.Intent
import android.net.Uri
import android.provider.Settings

class OpenAppSettingsObserver(
    val activity: ContactsActivity,
) : (Unit) -> Unit {
    override fun invoke(unit: Unit) {
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            val packageName = activity.packageName
            // A package URI built from this app's package name selects which app's details the
            // settings screen shows.
            data = Uri.fromParts(
                "package",
                packageName,
                null,
            )
        }.also {
            val requestCode = 121
            activity.startActivityForResult(
                it,
                requestCode,
            )
        }
    }
}
