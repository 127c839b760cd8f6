/*
 * Watches the device contacts while READ_CONTACTS is granted. When a change arrives and a user is
 * logged in, it pre-caches new phonebook contacts and syncs all chats with the local contacts. At
 * most one observer is held. Registering is a no-op when an observer already exists or permission
 * is missing. Unregistering clears the reference so a later register can attach a new observer.
 * Change callbacks run on the main looper.
 */
package se.elvivel.android.app

import android.app.Application
import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.ContactsContract
import se.elvivel.android.phonebook.PhonebookChatsSyncHelper
import se.elvivel.android.ui.chatcreation.SupertextContactsManager
import se.elvivel.librarycurrentuser.CurrentUser

class SupertextContactsObserver(
    application: Application,
    private val contactsManager: SupertextContactsManager,
    private val currentUser: CurrentUser,
    private val phonebookSyncHelper: PhonebookChatsSyncHelper
) {
    private val context: Context = application
    /**
     * Null means no observer is currently registered.
     */
    private var contactsObserver: ContactsObserver? = null

    /**
     * Watches the phonebook while READ_CONTACTS is granted; a second call keeps the one observer.
     */
    fun registerContactsObserverIfEnabled() {
        if (contactsObserver != null || !hasContactsPermission(context)) return
        // The main-looper Handler means onChange, and so the cache and sync calls, run on the main
        // thread.
        val observer = ContactsObserver(context, contactsManager, phonebookSyncHelper, currentUser, Handler(Looper.getMainLooper()))
        // With notifyForDescendants set to true, changes to URIs under Contacts.CONTENT_URI also
        // trigger onChange.
        context.contentResolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, observer)
        contactsObserver = observer
    }

    fun unregisterContactsObserver() {
        // Safe to call when nothing is registered; it then only resets the field to null.
        contactsObserver?.let { context.contentResolver.unregisterContentObserver(it) }
        contactsObserver = null
    }

    class ContactsObserver(
        private val context: Context,
        private val contactsManager: SupertextContactsManager,
        private val phonebookSyncHelper: PhonebookChatsSyncHelper,
        private val currentUser: CurrentUser,
        handler: Handler
    ) : ContentObserver(handler) {

        override fun onChange(selfChange: Boolean, uri: Uri?) {
            // Permission is checked again because it can be revoked after registration.
            // Self-caused changes and logged-out users are skipped.
            if (!selfChange && hasContactsPermission(context) && currentUser.isLogin()) {
                contactsManager.preCacheNewPhonebookContacts()
                phonebookSyncHelper.syncAllChatsWithLocalContacts()
            }
        }
    }
}
