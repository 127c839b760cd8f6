/*
 * Tests that a contacts-app tap on one of the app's own data rows is routed through
 * PhonebookRouterActivity to the right chat screen. setUp registers the nested PhoneBook provider
 * under ContactsContract.AUTHORITY, and PhoneBook serves rows from a shared map keyed by the last
 * path segment of the queried URI. tapRow fills that map, builds an ACTION_VIEW intent carrying
 * the provider's mime type, checks that the manifest resolves the intent to the router, and
 * launches the router. The test first taps a number that already has a chat with Carl, then a
 * number with no chat, and checks where each tap lands. tearDown empties the shared map so that
 * rows do not leak into the next test.
 */
package se.elvivel.android.home

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import se.elvivel.android.AppJourney
import se.elvivel.android.StandInRule
import se.elvivel.android.StandInUser
import se.elvivel.android.phonebook.PhonebookRouterActivity
import se.elvivel.android.ui.chatcreation.ChatCreationActivity
import se.elvivel.android.ui.chatcreation.ChatCreationOptions
import se.elvivel.android.ui.main.MainActivity

/** The phone book's rows of this app (its own mime type) open the chat with that number. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = [TaskStackInstrumentation::class])
class PhonebookTest {
    /** The device's contacts provider, holding the data rows the app's contact sync wrote. */
    class PhoneBook : ContentProvider() {
        override fun onCreate() = true
        /**
         * Answers with at most one row. The id is the URI's last path segment, and the row's
         * values are listed in projection order, so a column the row lacks becomes null. An id
         * with no row gives an empty cursor with the requested columns. A non-numeric last segment
         * throws from toLong, and a matched row with a null projection throws.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            MatrixCursor(projection).apply { rows[uri.lastPathSegment!!.toLong()]?.let { row -> addRow(projection!!.map { row[it] }) } }
        /**
         * Every URI gets this same item mime type, and tapRow sets it as the intent's type so that
         * intent resolution can match on it.
         */
        override fun getType(uri: Uri): String = "vnd.android.cursor.item/vnd.se.elvivel.android.profile"
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        /**
         * The map lives in the companion so that the instance Robolectric creates and the test
         * share it; it outlives each test, which is why tearDown clears it.
         */
        companion object { val rows = HashMap<Long, Map<String, String>>() }
    }

    @get:Rule val standIn = StandInRule(quiet = true)
    private val server get() = standIn.server

    @Before fun setUp() {
        // READ_CONTACTS is granted up front so that reading the contacts provider is permitted
        // during the tap.
        shadowOf(AppJourney.app).grantPermissions(Manifest.permission.READ_CONTACTS)
        // Installs PhoneBook for the contacts authority, so queries on ContactsContract.Data URIs
        // reach the rows map.
        Robolectric.setupContentProvider(PhoneBook::class.java, ContactsContract.AUTHORITY)
    }

    @After fun tearDown() = PhoneBook.rows.clear()

    /** A tap on the phone book's row [id]: the contacts app views the data row. */
    private fun tapRow(id: Long, number: String, name: String): PhonebookRouterActivity {
        // DATA9, DATA4 and DATA5 hold the action, the number and the name; these are the columns a
        // query on this row can return.
        PhoneBook.rows[id] = mapOf(ContactsContract.Data.DATA9 to "open_onetoone_chat", ContactsContract.Data.DATA4 to number, ContactsContract.Data.DATA5 to name)
        // The id becomes the URI's last path segment, which is the key PhoneBook.query looks up;
        // for example, id 2 ends the URI in /2.
        val uri = ContactsContract.Data.CONTENT_URI.buildUpon().appendPath(id.toString()).build()
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(uri, PhoneBook().getType(uri))
        // The manifest routes the row's mime type to the router.
        assertEquals(PhonebookRouterActivity::class.java.name, AppJourney.app.packageManager.resolveActivity(view, 0)!!.activityInfo.name)
        val router = Robolectric.buildActivity(PhonebookRouterActivity::class.java, view).setup().get()
        AppJourney.idle()
        return router
    }

    @Test fun rowsOfAKnownAndAnUnknownNumber() {
        val carl = StandInUser(server, "+46701111111", "Carl")
        val carlChat = carl.chatWith().also { carl.send(it, "hi") }
        // Carl's chat must show in the inbox before the tap, so the app already knows a chat with
        // that number.
        AppJourney.startApp().let { Home.waitForRows(it, "Carl") }

        tapRow(1, "+46701111111", "Carl")
        val main = AppJourney.next(MainActivity::class.java)
        // The router's next screen is started asynchronously, so this polls for up to five seconds
        // until a started activity is queued.
        AppJourney.waitUntil(5000) { shadowOf(AppJourney.app).peekNextStartedActivity() != null }
        val chat = AppJourney.next(se.elvivel.android.ui.chatview.ChatViewActivity::class.java)
        // Finds the ChatID among the chat intent's extras without depending on its key, then
        // compares its value with the id of Carl's chat.
        assertEquals(carlChat, chat.intent.extras!!.keySet().firstNotNullOf { chat.intent.extras!!.get(it) as? se.elvivel.android.domain.chat.ChatID }.value)

        // A number with no chat yet opens the new chat for it.
        tapRow(2, "+46709999999", "Gina")
        val again = AppJourney.next(MainActivity::class.java)
        AppJourney.waitUntil(5000) { shadowOf(AppJourney.app).peekNextStartedActivity() != null }
        val creation = AppJourney.next(ChatCreationActivity::class.java)
        val options = creation.intent.getSerializableExtra("chat_creation_options") as ChatCreationOptions
        // The number carried into chat creation, in its cleaned form, must match the tapped row's
        // number.
        assertEquals("+46709999999", options.sourceContact!!.phoneNumber!!.cleanPhoneNumber)
        assertEquals(main.javaClass, again.javaClass)
    }
}
