package se.elvivel.android.background

import android.Manifest
import android.accounts.AccountManager
import android.content.ContentResolver
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.XmlResourceParser
import android.provider.ContactsContract
import android.view.View
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import se.elvivel.android.AppJourney
import se.elvivel.android.R
import se.elvivel.android.appsettings.Menu
import se.elvivel.android.phonebook.SyncAdapterGenericAccountService
import se.elvivel.android.phonebook.SyncAdapterService
import se.elvivel.android.repository.Repository
import se.elvivel.android.ui.appsettings.contacts.ContactsAppSettingsActivity
import stubs.server.StubServer

/** The phone-book sync switched on in the contacts settings: the account, its sync request, and what the system binds for them. */
@RunWith(RobolectricTestRunner::class)
class PhoneBookSyncTest {
    private lateinit var server: StubServer
    private val app get() = AppJourney.app

    @Before fun setUp() {
        server = StubServer.start(0)
        server.setQuiet(true)
    }

    @After fun tearDown() {
        stopKoin()
        server.stop()
    }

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
}
