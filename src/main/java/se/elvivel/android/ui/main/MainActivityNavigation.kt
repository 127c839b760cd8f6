package se.elvivel.android.ui.main

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import se.elvivel.android.R
import se.elvivel.android.ui.appsettings.MainAppSettingsFragment
import se.elvivel.android.ui.bottomdialog.BottomDialogListOptions
import se.elvivel.android.ui.bottomdialog.muteoptions.MuteOptionsBottomDialog
import se.elvivel.android.ui.community.list.CommunitySpaceFragment
import se.elvivel.android.ui.inbox.InboxContainerFragment
import se.elvivel.android.ui.inbox.InboxViewModel

private const val INBOX_TAG = "Inbox"
private const val APP_SETTINGS_TAG = "AppSettings"
private const val COMMUNITY_TAG = "community"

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
     * Puts the inbox in place unless one was restored, so a restored one is not added twice.
     */
    fun showInbox() {
        if (findInboxFragment() == null) {
            showInboxPage()
        }
    }

    /**
     * Shows the inbox in its general mode.
     */
    fun showInboxPage() {
        inboxFragment.arguments = Bundle().apply { putInt("inbox_mode", 0) }
        fragmentManager.beginTransaction().replace(R.id.main_view, inboxFragment, INBOX_TAG).commit()
    }

    /**
     * Reuses the community fragment if it is already attached.
     */
    fun showCommunitiesPage() {
        val fragment = fragmentManager.findFragmentByTag(COMMUNITY_TAG) as CommunitySpaceFragment?
            ?: CommunitySpaceFragment()
        fragmentManager.beginTransaction().replace(R.id.main_view, fragment, COMMUNITY_TAG).commit()
    }

    /**
     * The dialog reads its items from "options" and the chats to mute from "chat_ids", and answers
     * the activity through MuteOptionClickDialogListener.
     */
    fun showMutePicker(muteOptions: InboxViewModel.MuteDialogOptionsData) {
        MuteOptionsBottomDialog().apply {
            arguments = Bundle().apply {
                putSerializable("options", BottomDialogListOptions(listOptions = muteOptions.listOptions))
                putSerializable("chat_ids", ArrayList(muteOptions.chatHeaders))
            }
        }.show(fragmentManager, "MuteOptions")
    }

    /**
     * Null if no fragment with this tag is added, or if it has another type.
     */
    fun findInboxFragment() =
        fragmentManager.findFragmentByTag(INBOX_TAG) as? InboxContainerFragment

    private fun findAppSettingsFragment() =
        fragmentManager.findFragmentByTag(APP_SETTINGS_TAG) as MainAppSettingsFragment?
}
