package se.elvivel.android.app

import android.app.Application
import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import se.elvivel.android.phonebook.PhonebookChatsSyncHelper
import se.elvivel.android.ui.chatcreation.SupertextContactsManager
import se.elvivel.librarycurrentuser.CurrentUser

/**
 * Holds the contact dependencies. The nested ContactsObserver receives its own references and does
 * not use this instance.
 */
class SupertextContactsObserver(
    application: Application,
    private val contactsManager: SupertextContactsManager,
    private val currentUser: CurrentUser,
    private val phonebookSyncHelper: PhonebookChatsSyncHelper
) {
    private val context: Context = application

    class ContactsObserver(
        private val context: Context,
        private val contactsManager: SupertextContactsManager,
        private val phonebookSyncHelper: PhonebookChatsSyncHelper,
        private val currentUser: CurrentUser,
        handler: Handler
    ) : ContentObserver(handler) {

        /**
         * Ignores the app's own writes, and skips work when contacts permission is missing or no
         * user is logged in. It runs on the handler passed to the constructor.
         */
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            if (!selfChange && hasContactsPermission(context) && currentUser.isLogin) {
                contactsManager.preCacheNewPhonebookContacts()
                phonebookSyncHelper.syncAllChatsWithLocalContacts()
            }
        }
    }
}
