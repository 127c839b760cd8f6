package se.elvivel.android.background

import android.Manifest
import android.accounts.AccountManager
import android.accounts.Account
import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.Process
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.XmlResourceParser
import android.provider.ContactsContract
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBinder
import org.robolectric.shadows.ShadowContentResolver
import se.elvivel.android.AppJourney
import se.mitarix.utils.AppSP
import se.elvivel.android.StandInRule
import se.elvivel.android.StandInUser
import se.elvivel.android.R
import se.elvivel.android.appsettings.Menu
import se.elvivel.android.home.Home
import se.elvivel.android.ui.contacts.ContactsActivity
import se.elvivel.android.phonebook.SyncAdapterGenericAccountService
import se.elvivel.android.phonebook.SyncAdapterService
import se.elvivel.android.repository.Repository
import se.elvivel.android.ui.appsettings.contacts.ContactsAppSettingsActivity

/** The phone-book sync switched on in the contacts settings: the account, its sync request, what the system binds for them, and a run. */
@RunWith(RobolectricTestRunner::class)
class PhoneBookSyncTest {
    @get:Rule val standIn = StandInRule(true, logIn = false) {
        // The process keeps one adapter; each test has a new App, so the one an earlier test's App built goes.
        SyncAdapterService::class.java.getDeclaredField("syncAdapter").apply { isAccessible = true }.set(null, null)
    }
    private val server get() = standIn.server
    private val app get() = AppJourney.app

    /** The device's contacts provider: keeps each raw contact and data row the app inserts. */
    class PhoneBook : ContentProvider() {
        override fun onCreate() = true
        // The phone numbers a test writes are read back (the app's own rows are not: it finds none stored before).
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor = MatrixCursor(projection).apply {
            if (uri.path == ContactsContract.CommonDataKinds.Phone.CONTENT_URI.path) synchronized(rows) { rows.filter { it.first == uri.path }.forEach { row -> addRow(projection!!.map { row.second.get(it) }) } }
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri = synchronized(rows) { rows.add(uri.path!! to values!!); ContentUris.withAppendedId(uri, rows.size.toLong()) }
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        companion object { val rows = ArrayList<Pair<String, ContentValues>>() }
    }

    @After fun tearDown() = PhoneBook.rows.clear()

    @Test fun syncingChatsToThePhoneBookMakesTheAccountWhoseAdapterTheSystemBinds() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        val screen = Menu.tap(Menu.open(server), R.string.app_settings_contacts, ContactsAppSettingsActivity::class.java)
        // The app asks for no sync while its first data sync is pending.
        AppJourney.waitUntil { !Repository.getNeedDataRefetch(app) }
        screen.findViewById<View>(R.id.saved_contacts_switch).performClick()
        AppJourney.idle()

        val type = app.getString(R.string.account_type)
        val account = AccountManager.get(app).getAccountsByType(type).single()
        assertEquals(1, ContentResolver.getIsSyncable(account, ContactsContract.AUTHORITY))
        assertTrue(ShadowContentResolver.getStatus(account, ContactsContract.AUTHORITY).syncRequests > 0)

        // The system finds the account type's authenticator and the phone book's sync adapter by their
        // manifest entries, and binds each.
        fun declared(action: String, service: Class<*>): Map<String, String> {
            val found = app.packageManager.queryIntentServices(Intent(action).setPackage(app.packageName), PackageManager.GET_META_DATA)
                .single().serviceInfo
            assertEquals(service.name, found.name)
            val xml: XmlResourceParser = found.loadXmlMetaData(app.packageManager, action)!!
            while (xml.next() != XmlResourceParser.START_TAG) continue
            return (0 until xml.attributeCount).associate { i ->
                xml.getAttributeName(i) to xml.getAttributeValue(i).let { v -> if (v.startsWith("@")) app.getString(v.drop(1).toInt()) else v }
            }
        }
        assertEquals(type, declared("android.accounts.AccountAuthenticator", SyncAdapterGenericAccountService::class.java)["accountType"])
        val adapter = declared("android.content.SyncAdapter", SyncAdapterService::class.java)
        assertEquals(type, adapter["accountType"])
        assertEquals(ContactsContract.AUTHORITY, adapter["contentAuthority"])
        assertNotNull(Robolectric.buildService(SyncAdapterService::class.java).create().get().onBind(Intent("android.content.SyncAdapter")))
        assertNotNull(Robolectric.buildService(SyncAdapterGenericAccountService::class.java).create().get().onBind(Intent("android.accounts.AccountAuthenticator")))
    }

    /** A run of the adapter, started as the system starts it, writes Ann's group chats into the phone book. */
    @Test fun aSyncRunWritesTheGroupChatsIntoThePhoneBook() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        Robolectric.setupContentProvider(PhoneBook::class.java, ContactsContract.AUTHORITY)
        val main = Menu.open(server) {
            // A group reaches its SMS-only members from a number of its own, the number the phone book's entry carries.
            StandInUser(server, "+46701111111", "Carl").let { carl ->
                val trip = carl.group("Trip", mapOf(AppJourney.ME to "Ann"))
                carl.call("PUT", "/v1/conversations/$trip/users/${carl.id}", mapOf("sms_only" to "1"))
                carl.send(trip, "hi")
            }
        }
        AppJourney.waitUntil { kotlinx.coroutines.runBlocking { Background.repository.database.mainDao().updateUnreadCount(1, 2) }.isNotEmpty() }
        val screen = Menu.tap(main, R.string.app_settings_contacts, ContactsAppSettingsActivity::class.java)
        AppJourney.waitUntil { !Repository.getNeedDataRefetch(app) }
        screen.findViewById<View>(R.id.saved_contacts_switch).performClick()
        AppJourney.idle()
        val account = AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type)).single()

        startSync(account)
        val group = app.getString(R.string.st_group_mimetype)
        AppJourney.waitUntil(20_000) { synchronized(PhoneBook.rows) { PhoneBook.rows.any { it.second.getAsString(ContactsContract.Data.MIMETYPE) == group } } }

        val rows = synchronized(PhoneBook.rows) { PhoneBook.rows.toList() }
        val raw = rows.single { it.first == ContactsContract.RawContacts.CONTENT_URI.path }.second
        assertEquals(account.name, raw.getAsString(ContactsContract.RawContacts.ACCOUNT_NAME))
        assertEquals("open_conversation_chat", raw.getAsString(ContactsContract.RawContacts.SYNC4))
        val name = rows.single { it.second.getAsString(ContactsContract.Data.MIMETYPE) == ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE }.second
        assertEquals("${app.getString(R.string.app_name)}, Trip", name.getAsString(ContactsContract.Data.DATA2))
    }

    /** The system binds the adapter's service and starts a sync on the binder it gets. */
    private fun startSync(account: Account) {
        val binder = Robolectric.buildService(SyncAdapterService::class.java).create().get().onBind(Intent("android.content.SyncAdapter"))
        // The adapter's binder takes startSync from the system's uid only.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID)
        Class.forName("android.content.ISyncAdapter")
            .getMethod("startSync", Class.forName("android.content.ISyncContext"), String::class.java, Account::class.java, Bundle::class.java)
            .invoke(binder, null, ContactsContract.AUTHORITY, account, Bundle())
    }

    /**
     * With "sync contacts" on, a run sends the phone book's numbers to the server and writes an open-chat
     * contact for each number the server knows as a user; a number it does not know stays out.
     */
    @Test fun aSyncRunWritesThePhoneBooksUsersAsOpenChatContacts() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        Robolectric.setupContentProvider(PhoneBook::class.java, ContactsContract.AUTHORITY)
        StandInUser(server, "+46701111111", "Carl"); StandInUser(server, "+46702222222", "Dora")
        val phones = ContactsContract.CommonDataKinds.Phone.CONTENT_URI
        listOf("Carl Phonebook" to "070-111 11 11", "Dora Phonebook" to "+46 70 222 22 22", "Gina" to "070-999 99 99").forEachIndexed { i, (name, number) ->
            app.contentResolver.insert(phones, ContentValues().apply {
                put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name); put(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, i + 1); put(ContactsContract.CommonDataKinds.Phone.TYPE, 2)
                put(ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP, 1000L + i)
            })
        }
        val main = Menu.open(server)
        val screen = Menu.tap(main, R.string.app_settings_contacts, ContactsAppSettingsActivity::class.java)
        AppJourney.waitUntil { !Repository.getNeedDataRefetch(app) }
        screen.findViewById<View>(R.id.sync_events_switch).performClick()
        AppJourney.idle()
        startSync(AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type)).single())
        // A run stores its time once it has written the contacts.
        AppJourney.waitUntil(20_000) { Background.get<AppSP>().getLong(0L, "last_contacts_sync_timestamp") > 0 }

        val rows = synchronized(PhoneBook.rows) { PhoneBook.rows.toList() }
        val raws = rows.filter { it.first == ContactsContract.RawContacts.CONTENT_URI.path }.map { it.second }
        assertEquals(listOf("open_onetoone_chat", "open_onetoone_chat"), raws.map { it.getAsString(ContactsContract.RawContacts.SYNC4) })
        val profile = app.getString(R.string.st_profile_mimetype)
        val chats = rows.filter { it.second.getAsString(ContactsContract.Data.MIMETYPE) == profile }.associate { it.second.getAsString(ContactsContract.Data.DATA4) to it.second.getAsString(ContactsContract.Data.DATA5) }
        assertEquals(mapOf("+46701111111" to "Carl Phonebook", "+46702222222" to "Dora Phonebook"), chats)
        val names = rows.filter { it.second.getAsString(ContactsContract.Data.MIMETYPE) == ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE }
        assertEquals(setOf("Carl Phonebook", "Dora Phonebook"), names.map { it.second.getAsString(ContactsContract.Data.DATA1) }.toSet())

        // The app's contacts list (the settings menu's contacts entry starts it with this contract) shows them too.
        main.startActivityForResult(ContactsActivity.Companion.CreateChat().createIntent(main, Unit), 1)
        val list = AppJourney.next(ContactsActivity::class.java).findViewById<RecyclerView>(R.id.contacts_list)
        AppJourney.waitUntil {
            Home.layOut(list)
            (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.name)?.text?.toString() }.containsAll(listOf("Carl Phonebook", "Dora Phonebook"))
        }
    }
}
