/*
 * Backs the contacts sync settings screen. Two LiveData values mirror the stored phonebook flags.
 * updateSyncState reads the stored flags, publishes them, and then either sets up and requests a
 * phonebook sync, asks for the prominent disclosure, or cancels sync and removes the sync account.
 * Account removal finishes asynchronously in AccountRemovalCallback, which writes flags and errors
 * back through this view model's public fields.
 */
package se.elvivel.android.ui.appsettings.contacts

import android.accounts.AccountManager
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.ContactsContract
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import se.mitarix.utils.AppSP
import se.mitarix.utils.livedata.postEvent
import se.mitarix.utils.livedata.MutableEventLiveData
import se.elvivel.android.R
import se.elvivel.android.phonebook.AccountManagerPhoneBookSyncModule
import se.elvivel.android.phonebook.UnknownUserException
import se.elvivel.android.repository.AppSettingsManager
import se.elvivel.android.repository.ResourceProvider

class ContactsAppSettingsViewModel(
    val appSp: AppSP,
    val appSettings: AppSettingsManager,
    val phoneBookSync: AccountManagerPhoneBookSyncModule,
    val resources: ResourceProvider,
) : ViewModel() {

    val contactsPermissionEvent = MutableLiveData<Unit>()
    val prominentDisclosureEvent = MutableLiveData<Unit>()
    val openLinkEvent = MutableLiveData<Uri>()
    val errorMessage = MutableEventLiveData<String>()

    /**
     * Both values are read from settings once, at construction; later changes reach the UI only
     * through resetSettings and updateSyncState.
     */
    val contactsSyncEnabled =
        MutableLiveData<Boolean>(appSettings.isPhonebookSyncEnabled)
    val calendarSyncEnabled =
        MutableLiveData<Boolean>(appSettings.isPhonebookContactsSyncEnabled)

    /**
     * Clears the stored flags and the observed values together so settings and UI agree; setValue
     * means this must run on the main thread.
     */
    fun resetSettings() {
        appSettings.isPhonebookSyncEnabled = false
        appSettings.isPhonebookContactsSyncEnabled = false
        contactsSyncEnabled.setValue(false)
        calendarSyncEnabled.setValue(false)
    }

    /**
     * Decisions come from the stored flags, not from arguments; enable only picks between starting
     * sync and showing the disclosure when at least one flag is on, and is ignored when both are
     * off.
     */
    fun updateSyncState(
        enable: Boolean,
    ) {
        val contactsEnabled = appSettings.isPhonebookSyncEnabled
        val calendarEnabled = appSettings.isPhonebookContactsSyncEnabled

        contactsSyncEnabled.setValue(contactsEnabled)
        calendarSyncEnabled.setValue(calendarEnabled)

        if (contactsEnabled || calendarEnabled) {
            if (enable) {
                try {
                    phoneBookSync.setupPhonebookSync()
                    phoneBookSync.requestContactsSync()
                } catch (e: UnknownUserException) {
                    e.printStackTrace()
                    errorMessage.postEvent(resources.getString(R.string.contacts_error_not_logged_in))
                    resetSettings()
                }
            } else {
                prominentDisclosureEvent.setValue(Unit)
            }
        } else {
            // Both flags are false on this path, so on successful removal the callback writes
            // false to both settings.
            val removeCallback = AccountRemovalCallback(this, contactsEnabled, calendarEnabled)
            try {
                ContentResolver.cancelSync(
                    phoneBookSync.createAccount(), ContactsContract.AUTHORITY
                )
                val accountManager = phoneBookSync.context
                    .getSystemService(Context.ACCOUNT_SERVICE) as AccountManager
                // Removal completes later through the callback; with a null handler AccountManager
                // runs the callback on the main thread.
                accountManager.removeAccount(phoneBookSync.createAccount(), removeCallback, null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
