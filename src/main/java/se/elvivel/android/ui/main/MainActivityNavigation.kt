package se.elvivel.android.ui.main

import androidx.fragment.app.FragmentManager
import se.elvivel.android.R
import se.elvivel.android.ui.appsettings.MainAppSettingsFragment
import se.elvivel.android.ui.inbox.InboxContainerFragment

private const val INBOX_TAG = "Inbox"
private const val APP_SETTINGS_TAG = "AppSettings"

/**
 * Handles the fragments shown in the main activity.
 */
class MainActivityNavigation(val fragmentManager: FragmentManager) {

    /**
     * Reuses the fragment the FragmentManager restored under INBOX_TAG, or else creates a new one.
     * This is resolved once, at construction.
     */
    val inboxFragment =
        fragmentManager.findFragmentByTag(INBOX_TAG) as InboxContainerFragment? ?: InboxContainerFragment()

    /**
     * Shows the app settings fragment.
     */
    fun showAppSettings() {
        fragmentManager.beginTransaction().apply {
            val appSettings = findAppSettingsFragment() ?: MainAppSettingsFragment()
            // The tag lets findAppSettingsFragment reuse this instance on later calls.
            replace(R.id.main_view, appSettings, APP_SETTINGS_TAG).commit()
        }
    }

    /**
     * Null if no fragment with this tag is added, or if it has another type.
     */
    fun findInboxFragment() =
        fragmentManager.findFragmentByTag(INBOX_TAG) as? InboxContainerFragment

    private fun findAppSettingsFragment() =
        fragmentManager.findFragmentByTag(APP_SETTINGS_TAG) as MainAppSettingsFragment?
}
