/*
 * Manages the app's system account that hosts contact syncing. Every step is first gated by
 * canSyncContacts. setupPhonebookSync registers the account once and schedules its sync.
 * requestContactsSync asks for an immediate one-off sync. deleteChatFromPhonebook removes a single
 * chat's contact through SyncPhonebookGroupsManager. All of them build the account with
 * createAccount, so they act on the same system account.
 */
package se.elvivel.android.phonebook

import android.Manifest
import android.accounts.Account
import android.accounts.AccountManager
import android.app.Application
import android.content.ContentResolver
import android.content.Context
import android.os.Bundle
import android.provider.ContactsContract

import androidx.preference.PreferenceManager

import se.elvivel.android.R

import org.koin.core.context.GlobalContext

import se.elvivel.android.domain.Country
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.permission.PermissionUtil
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.AppConfigSyncRepository
import se.elvivel.android.repository.AppSettingsManager
import se.elvivel.android.repository.Repository
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarycurrentuser.PhoneNumber

class AccountManagerPhoneBookSyncModule(
    application: Application,
    private val settingsManager: AppSettingsManager,
    private val currentUser: CurrentUser,
) {
    val context: Context = application

    /**
     * Safe to call repeatedly: the account is added only when absent, and the preference flag
     * records a completed setup.
     */
    fun setupPhonebookSync() {
        if (!canSyncContacts()) {
            return
        }

        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val setupComplete = prefs.getBoolean(PREF_SETUP_COMPLETE, false)
        var newAccount = false
        val account = createAccount()
        val accountManager = context.getSystemService(Context.ACCOUNT_SERVICE) as AccountManager
        try {
            // Returns false when an account with this name and type already exists, so sync
            // settings are configured only on first creation.
            if (accountManager.addAccountExplicitly(account, null, null)) {
                newAccount = true
                ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1)
                ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true)

                // 3 × 60 × 60 × 1000 = 10,800,000 ms; addPeriodicSync takes seconds, hence the
                // division, giving 10,800 s (three hours).
                val period = 3 * 60 * 60 * 1000.toLong()
                ContentResolver.addPeriodicSync(account, ContactsContract.AUTHORITY, Bundle(), period / 1000)
            }
            // An existing account with setup already recorded needs no work. A new account, or a
            // missing flag, falls through to store the flag.
            if (!newAccount && setupComplete) {
                return
            }

            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            // Written with commit, so the flag is on disk before the method returns.
            sharedPreferences.edit().putBoolean(PREF_SETUP_COMPLETE, true).commit()
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }

    /**
     * Does nothing for private chats, or when the chat's number is not a plausible phone number.
     */
    suspend fun deleteChatFromPhonebook(chat: Chat) {
        if (canSyncContacts()) {
            if (!chat.isPrivate && PhoneNumber.isPlausible(chat.phoneNumber)) {
                try {
                    // The repository is looked up from the global Koin container rather than
                    // injected, so Koin must be started before this runs.
                    val repository = GlobalContext.get().get<AppConfigSyncRepository>()
                    val country: Country = repository.getDefaultUserCountry()
                    val syncManager = SyncPhonebookGroupsManager(context, country, createAccount())

                    val contact = SyncAdapterGroupContact(
                        chat.id,
                        chat.phoneNumber!!,
                        chat.displayName,
                        chat.thumbnailUrl
                    )
                    syncManager.deleteContact(contact)
                } catch (e: UnknownUserException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Name and type come from string resources, so every call yields an equal Account that refers
     * to the same system account.
     */
    fun createAccount(): Account {
        return Account(context.getString(R.string.app_name), context.getString(R.string.account_type))
    }

    /**
     * True only for phone-login users who hold both READ_CONTACTS and WRITE_CONTACTS and have at
     * least one of the two phonebook sync settings on.
     */
    fun canSyncContacts(): Boolean {
        return if (currentUser.isPhoneLogin()) {
            val hasPermissions =
                PermissionUtil.hasPermission(context, Manifest.permission.READ_CONTACTS) && PermissionUtil.hasPermission(
                    context,
                    Manifest.permission.WRITE_CONTACTS
                )
            hasPermissions && (
                settingsManager.isPhonebookSyncEnabled ||
                    settingsManager.isPhonebookContactsSyncEnabled
                )
        } else {
            false
        }
    }

    fun requestContactsSync() {
        // No sync is requested while a data refetch is pending.
        val shouldRefetchData = Repository.getNeedDataRefetch(context)
        if (!shouldRefetchData) {
            try {
                if (canSyncContacts()) {
                    val settingsBundle = Bundle()
                    // Marks the sync as user-initiated and expedited, and stops the framework from
                    // retrying it if it fails.
                    settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true)
                    settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true)
                    settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, true)
                    ContentResolver.requestSync(
                        createAccount(),
                        ContactsContract.AUTHORITY,
                        settingsBundle
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Any failure is logged and reported instead of thrown, so callers never see an
                // exception from this method.
                ExceptionReporter.recordException(e.message, e)
            }
        }
    }

    companion object {
        private const val PREF_SETUP_COMPLETE = "pref_setup_complete"
    }
}
