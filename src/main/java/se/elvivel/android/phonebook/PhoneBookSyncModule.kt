/*
 * Manages the app's Android contacts account. It creates the account and registers it for
 * automatic and periodic contacts sync, requests immediate syncs, and removes a chat's contact
 * from the synced phone book. Each public action first checks canSync, which needs a logged-in
 * user, both contacts permissions and at least one of the two phonebook sync settings. getAccount
 * builds the account identity from string resources, so every method addresses the same account,
 * and a shared preference records that setup has finished.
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

import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.permission.PermissionUtil
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.AppConfigSyncRepository
import se.elvivel.android.repository.AppSettingsManager
import se.elvivel.android.repository.Repository
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarycurrentuser.PhoneNumber

/**
 * Saves contacts from our Addressbook to the Android phone book.
 */
class PhoneBookSyncModule(
        context: Application,
        val settings: AppSettingsManager,
        val currentUser: CurrentUser
) {
    val context: Context = context

    companion object {
        private const val PREF_SETUP_COMPLETE = "pref_setup_complete"
    }

    /**
     * If the account already exists and setup was recorded, nothing else happens. If it exists but
     * setup was never recorded, only the flag is written. A new account is made syncable, set to
     * sync automatically and given a periodic sync every 3 × 60 × 60 = 10800 seconds.
     */
    fun enableSync(): Unit {
        if (!canSync()) return

        val shared = PreferenceManager.getDefaultSharedPreferences(context)
        val setupComplete = shared.getBoolean(PREF_SETUP_COMPLETE, false)

        // Create account, if it's missing
        val account = getAccount()
        val accountManager = context.getSystemService(Context.ACCOUNT_SERVICE) as AccountManager
        try {
            if (!accountManager.addAccountExplicitly(account, null, null)) {
                if (setupComplete) {
                    return
                }
            } else {
                ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1)
                ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true)
                ContentResolver.addPeriodicSync(
                        account,
                        ContactsContract.AUTHORITY,
                        Bundle(), /* Bundle extras */
                        (3 * 60 * 60).toLong() /* pollFrequency (in seconds) */)
            }

            // Done
            shared.edit()
                    .putBoolean(PREF_SETUP_COMPLETE, true)
                    .commit()
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }

    suspend fun deleteChatFromPhonebook(chat: Chat): Unit {
        if (!canSync()) return
        // Private chats and chats whose phone number is not plausible are left alone.
        if (chat.isPrivate) return
        if (!PhoneNumber.isPlausible(chat.phoneNumber)) return

        // The default user country comes from AppConfigSyncRepository, fetched through Koin's
        // global context; an UnknownUserException is logged and ends the call.
        val country = try {
            val appConfigSync = GlobalContext.get().get<AppConfigSyncRepository>()
            appConfigSync.getDefaultUserCountry()
        } catch (ex: UnknownUserException) {
            ex.printStackTrace()
            return
        }

        try {
            val contactGroups =
                    SyncPhonebookGroupsManager(context, country, getAccount())
            // The contact is rebuilt from the chat's id, number, name and thumbnail, and the
            // groups manager removes it from this app's account for that country.
            val contact = SyncAdapterGroupContact(
                    chat.id,
                    chat.phoneNumber!!,
                    chat.displayName,
                    chat.thumbnailUrl)
            contactGroups.deleteContact(contact)
        } catch (ex: UnknownUserException) {
            ex.printStackTrace()
            return
        }
    }

    fun getAccount(): Account {
        return Account(
                context.getString(R.string.app_name),
                context.getString(R.string.phonebook_accountType))
    }

    fun canSync(): Boolean {
        if (!currentUser.isLoggedIn()) return false
        if (!PermissionUtil.hasPermission(context, Manifest.permission.READ_CONTACTS) ||
                !PermissionUtil.hasPermission(context, Manifest.permission.WRITE_CONTACTS)) {
            return false
        }
        return settings.isPhonebookSyncEnabled || settings.isPhonebookContactsSyncEnabled
    }

    /**
     * A locked repository stops the request before any other check. The extras ask for a manual,
     * expedited sync that is not retried, and any exception is logged and reported rather than
     * thrown.
     */
    fun requestContactsSync(): Unit {
        if (Repository.isLocked(context)) return
        try {
            if (!canSync()) return
            val extras = Bundle()
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true)
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true)
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, true)
            ContentResolver.requestSync(getAccount(), ContactsContract.AUTHORITY, extras)
        } catch (ex: Exception) {
            ex.printStackTrace()
            ExceptionReporter.report(ex.message, ex)
        }
    }
}
