/*
 * Hosts one sync adapter for the whole process and hands its binder to the sync framework.
 * onCreate builds the adapter once, under a lock, from Koin-injected dependencies, and onBind
 * returns its binder. onPerformSync uses the syncing flag to refuse overlapping runs and then does
 * its work in a coroutine. That work first checks canSyncContacts and the data-refetch flag. It
 * then pushes group chats into the phone book, or removes them, depending on
 * isPhonebookSyncEnabled. If phonebook contacts sync is on, it matches phone book contacts against
 * the server, writes them through SystemContactSync and stores a timestamp in AppSP.
 */
package se.elvivel.android.phonebook

import android.accounts.Account
import android.app.Service
import android.content.AbstractThreadedSyncAdapter
import android.content.ContentProviderClient
import android.content.Context
import android.content.Intent
import android.content.SyncResult
import android.os.Bundle
import android.os.IBinder

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.koin.java.KoinJavaComponent

import se.mitarix.utils.AppSP
import se.elvivel.android.db.StDb
import se.elvivel.android.db.dao.MainDao
import se.elvivel.android.domain.Country
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.repository.AppConfigSyncRepository
import se.elvivel.android.repository.AppSettingsManager
import se.elvivel.android.repository.Repository
import se.elvivel.android.ui.chatcreation.SupertextContactsManager
import se.elvivel.android.util.Logcat
import se.elvivel.android.util.extensions.isNotNullOrBlank
import se.elvivel.librarycurrentuser.PhoneNumber
import se.elvivel.librarynetwork.api.ResultApi

class SyncAdapterService : Service() {

    companion object {
        /**
         * Held in the companion, so every instance of the service shares one adapter, and it
         * outlives a recreated service.
         */
        private var syncAdapter: SyncAdapter? = null
        /**
         * Guards the null check and assignment in onCreate so two concurrent creations cannot
         * build two adapters.
         */
        private val lock = Object()
    }

    private val stDb: Lazy<StDb> =
            KoinJavaComponent.inject(StDb::class.java)

    private val appConfigSyncRepository: Lazy<AppConfigSyncRepository> =
            KoinJavaComponent.inject(AppConfigSyncRepository::class.java)

    private val accountManagerPhoneBookSyncModule: Lazy<AccountManagerPhoneBookSyncModule> =
            KoinJavaComponent.inject(AccountManagerPhoneBookSyncModule::class.java)

    private val supertextContactsManager: Lazy<SupertextContactsManager> =
            KoinJavaComponent.inject(SupertextContactsManager::class.java)

    private val appSettingsManager: Lazy<AppSettingsManager> =
            KoinJavaComponent.inject(AppSettingsManager::class.java)

    private val appSP: Lazy<AppSP> =
            KoinJavaComponent.inject(AppSP::class.java)

    override fun onBind(intent: Intent): IBinder {
        // Throws if onCreate has not yet set the shared adapter.
        return syncAdapter?.syncAdapterBinder ?: throw IllegalStateException("Invalid SyncAdapter status")
    }

    override fun onCreate() {
        synchronized(lock) {
            if (syncAdapter == null) {
                // The Lazy values are resolved only here, so the injections happen only when the
                // adapter is first built.
                syncAdapter = SyncAdapter(
                        applicationContext,
                        stDb.value.mainDao(),
                        supertextContactsManager.value,
                        appConfigSyncRepository.value,
                        accountManagerPhoneBookSyncModule.value,
                        appSettingsManager.value,
                        appSP.value,
                )
            }
        }
    }

    class SyncAdapter(
        context: Context?,
        private val mainDao: MainDao,
        private val supertextContactsManager: SupertextContactsManager,
        private val appConfigSyncRepository: AppConfigSyncRepository,
        private val syncAdapterUtils: AccountManagerPhoneBookSyncModule,
        private val appSettingsManager: AppSettingsManager,
        private val appSP: AppSP,
    ) : AbstractThreadedSyncAdapter(context, true) {

        /**
         * Volatile so that clearing it in the coroutine's finally is seen by the next
         * onPerformSync, which may run on another thread.
         */
        @Volatile
        private var syncing: Boolean = false

        /**
         * Builds the list from the rows returned by mainDao.updateUnreadCount(1, 2). Rows whose
         * phoneNumber fails isPlausibleDigits are dropped. For example, a row with a blank
         * description and subtitle "Team" becomes a contact named "Team".
         */
        private suspend fun getSyncAdapterGroupContactList(): ArrayList<SyncAdapterGroupContact> {
            val list = arrayListOf<SyncAdapterGroupContact>()
            mainDao.updateUnreadCount(1, 2).forEach {
                if (PhoneNumber.isPlausibleDigits(it.phoneNumber)) {
                    // The name is the description when it is non-blank, otherwise the subtitle. If
                    // the description is blank and the subtitle is null, the chat is skipped.
                    list.add(
                            SyncAdapterGroupContact(
                                    ChatID(it.chatId),
                                    PhoneNumber.create(it.phoneNumber!!),
                                    (if (it.description.isNotNullOrBlank()) it.description else it.subtitle) ?: return@forEach,
                                    it.imageThumbnailUrl
                            )
                    )
                }
            }

            return list
        }

        override fun onPerformSync(
                account: Account,
                extras: Bundle,
                authority: String,
                provider: ContentProviderClient,
                syncResult: SyncResult
        ) {
            Logcat.d("[PB_SYNC] Perform sync. isSyncing: $syncing")
            Logcat.d("[PB_SYNC] Account. account.name: ${account.name} | account.type: ${account.type}")

            // The check and the set happen together under the lock, so two threads cannot both see
            // false and both start a sync.
            synchronized(this) {
                if (syncing) {
                    return
                }
                syncing = true
            }

            // onPerformSync returns as soon as the coroutine is launched. The work carries on in
            // the background, and syncing stays true until the finally block runs.
            GlobalScope.launch {
                try {
                    // The country is read before the permission check and is only used to build
                    // SyncPhonebookGroupsManager.
                    val defaultCountryCode: Country = appConfigSyncRepository.getDefaultUserCountry()

                    // An early return here still runs the finally, which clears syncing.
                    if (!syncAdapterUtils.canSyncContacts()) {
                        // canSyncContacts is called again here just to log its value.
                        Logcat.d("[PB_SYNC] Cannot sync. ${syncAdapterUtils.canSyncContacts()}")
                        return@launch
                    }

                    Logcat.d("[PB_SYNC] ---- Start sync ----")

                    /**
                     * If needDataRefetch, we cannot perform the sync.
                     */
                    val needDataRefetch = Repository.getNeedDataRefetch(context)
                    if (needDataRefetch) {
                        return@launch
                    }

                    // Checked again after the refetch test, and the whole sync is skipped if it is
                    // now false.
                    if (syncAdapterUtils.canSyncContacts()) {

                        val groupsManager = SyncPhonebookGroupsManager(context, defaultCountryCode, account)

                        /**
                         * Here is where we collect the Supertext chats that
                         * we should push to the PhoneBook
                         */
                        getSyncAdapterGroupContactList().let {

                            Logcat.d("[PB_SYNC] ${it.size} chats to sync")

                            // An empty list neither syncs nor deletes, so contacts already in the
                            // phone book are left as they are.
                            if (it.isEmpty()) {
                                // Nothing to do
                            } else if (appSettingsManager.isPhonebookSyncEnabled) {
                                Logcat.d("[PB_SYNC] GroupsToPhonebookSync enabled")
                                groupsManager.syncContacts(it)
                            } else {
                                Logcat.d("[PB_SYNC] GroupsToPhonebookSync disabled")
                                // With group sync off, the chats just collected are removed from
                                // the phone book instead of written.
                                groupsManager.deleteContacts(it)
                            }
                        }

                        if (appSettingsManager.isPhonebookContactsSyncEnabled) {
                            // Argument order is value first, then key, the same as putLong below.
                            // 0L is read when nothing has been stored or after the reset in the
                            // disabled branch.
                            val lastUpdate: Long = appSP.getLong(0L, "last_contacts_sync_timestamp")
                            // A fresh HashMap is passed in to be filled, and lastUpdatedTimestamp
                            // limits the query to changes since the last stored sync.
                            supertextContactsManager.queryAllContactsFromPhonebook(contacts = HashMap(),
                                    isCheckEveryContact = true, lastUpdatedTimestamp = lastUpdate).let { phoneBook ->
                                // The server matches the phone book's numbers; its users come back with their user ids.
                                val response = supertextContactsManager.buildPhoneNumberRequest(phoneBook.values)
                                // A non-Success response ends the whole coroutine. Nothing is
                                // written and the timestamp is not advanced, so the next run
                                // queries again from the same lastUpdate.
                                if (response !is ResultApi.Success<*>) return@launch
                                supertextContactsManager.mergeServerContacts(response, phoneBook)
                            }.let { contacts ->

                                Logcat.d("[PB_SYNC] ${contacts.size} contacts to sync. lastUpdate: $lastUpdate ")

                                SystemContactSync(context, account).syncContacts(
                                        ArrayList(contacts.values)
                                )

                                // The time is taken after the contacts are written, and the next
                                // run passes it as lastUpdatedTimestamp.
                                appSP.putLong(
                                        System.currentTimeMillis(),
                                        "last_contacts_sync_timestamp"
                                )
                            }

                        } else {
                            Logcat.d("[PB_SYNC] ContactsPhonebookSync not enabled")

                            // Delete SupertextContacts, if disabled
                            SystemContactSync(context, account).deleteOpenConversations()
                            // The timestamp is reset so that, if contacts sync is turned on again,
                            // the next run passes 0L as lastUpdatedTimestamp.
                            appSP.putLong(0L, "last_contacts_sync_timestamp")
                        }
                    }
                } catch (e: Exception) {
                    // Exceptions are logged and not rethrown, and syncResult is left unchanged.
                    e.printStackTrace()
                    Logcat.d("[PB_SYNC] Sync failed!! (${e.message})")
                } finally {
                    // This runs on every exit path, including the early return@launch, so a later
                    // sync can start.
                    syncing = false
                }
            }
        }
    }
}
