/*
 * Covers the contacts screens under Robolectric on a fixed 360 by 900 dp screen, with
 * READ_CONTACTS granted. Carl and Dora each have a direct chat with Ann that carries one message,
 * which is what makes them her contacts. contactRows lays out a RecyclerView and maps its rows by
 * their name text, waiting until the wanted names are there. The tests tap those rows and check
 * the result intent of the contacts list, the selection the picker hands back, or the member list
 * of the group-name screen.
 */
package se.elvivel.android.home

import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import se.elvivel.android.AppJourney
import se.elvivel.android.R
import se.elvivel.android.StandInRule
import se.elvivel.android.StandInUser
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.ui.chatcreation.ChatCreationActivity
import se.elvivel.android.ui.chatcreation.userselection.ContactsSelectionActivity
import se.elvivel.android.ui.contacts.ContactsActivity
import se.elvivel.android.ui.main.MainActivity

/** The contacts screens: the contacts list opening a chat, and the contacts picker handing back its choice. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h900dp")
class ContactsTest {
    @get:Rule val standIn = StandInRule(quiet = true)
    private val server get() = standIn.server
    private lateinit var main: MainActivity
    /**
     * Carl's chat id, set in setUp, is what the contacts list is expected to return for him.
     */
    private var carlChat = 0L

    @Before fun setUp() {
        // With the permission granted, the screens list contacts without asking for access first.
        shadowOf(AppJourney.app).grantPermissions(Manifest.permission.READ_CONTACTS)
        // People Ann has direct chats with are her contacts on a phone without a phone book.
        carlChat = StandInUser(server, "+46701111111", "Carl").let { it.chatWith().also { id -> it.send(id, "hi") } }
        StandInUser(server, "+46702222222", "Dora").let { it.send(it.chatWith(), "hello") }
        main = AppJourney.startApp()
        // The app starts only once both chats show, so both people are contacts before any test
        // runs.
        Home.waitForRows(main, "Carl", "Dora")
    }

    /** The contact rows of [list], name to row, once they are there. */
    private fun contactRows(list: RecyclerView, vararg names: String): Map<String, View> {
        var rows = emptyMap<String, View>()
        AppJourney.waitUntil {
            // Laying out each round lets the RecyclerView bind its child rows before they are
            // read.
            Home.layOut(list)
            // Only children with a name view count as rows, so a header is skipped.
            rows = (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<TextView>(R.id.name) != null }
                .associateBy { it.findViewById<TextView>(R.id.name).text.toString() }
            // The wait ends once every requested name has a row; with no names it ends after the
            // first pass.
            names.all { it in rows }
        }
        return rows
    }

    @Test fun aContactOpensItsChat() {
        // The settings menu's contacts entry starts the screen with this contract (that entry is the app settings' part).
        main.startActivityForResult(ContactsActivity.Companion.CreateChat().createIntent(main, Unit), 1)
        val contacts = AppJourney.next(ContactsActivity::class.java)
        val rows = contactRows(contacts.findViewById(R.id.contacts_list), "Carl", "Dora")
        AppJourney.draw(contacts, "home-20-contacts")
        rows.getValue("Carl").performClick()
        AppJourney.waitUntil { contacts.isFinishing }
        // The result carries Carl's existing chat id under "create_chat".
        assertEquals(ChatID(carlChat), shadowOf(contacts).resultIntent.getSerializableExtra("create_chat"))
    }

    @Test fun thePickerHandsBackTheChosenContacts() {
        val toolbar = Home.find(main.window.decorView) { it is Toolbar && it.menu.findItem(R.id.createGroupMenuButton) != null } as Toolbar
        toolbar.menu.performIdentifierAction(R.id.createGroupMenuButton, 0)
        val creation = AppJourney.next(ChatCreationActivity::class.java)
        // Both are contacts already: their numbers select them.
        Home.enterNumber(creation, "+46701111111")
        Home.enterNumber(creation, "+46702222222")
        creation.findViewById<View>(R.id.create_group_button).performClick()
        AppJourney.idle()
        creation.findViewById<View>(R.id.preference_link).performClick()
        val picker = AppJourney.next(ContactsSelectionActivity::class.java)
        val rows = contactRows(picker.findViewById(R.id.recycler_view), "Carl", "Dora")
        AppJourney.draw(picker, "home-21-contacts-picker")
        // Carl is tapped off and on again, Dora off.
        rows.getValue("Carl").performClick(); rows.getValue("Carl").performClick()
        rows.getValue("Dora").performClick()
        picker.findViewById<View>(R.id.fab).performClick()
        AppJourney.idle()
        Home.returnResult(creation, picker)
        val members = creation.findViewById<RecyclerView>(R.id.contacts_list)
        // Only Carl remains among the members handed back.
        assertEquals(setOf("Carl"), contactRows(members).keys)
    }

    @Test fun aGroupNameScreenListsSomeoneNotOnTheAppUnderTheirOwnHeader() {
        // Carl is a contact; Nils' number is typed in.
        val toolbar = Home.find(main.window.decorView) { it is Toolbar && it.menu.findItem(R.id.createGroupMenuButton) != null } as Toolbar
        toolbar.menu.performIdentifierAction(R.id.createGroupMenuButton, 0)
        val creation = AppJourney.next(ChatCreationActivity::class.java)
        Home.enterNumber(creation, "+46701111111")
        Home.enterNumber(creation, "+46709999999"); Home.answerNameDialog("Nils")
        creation.findViewById<View>(R.id.create_group_button).performClick()
        AppJourney.idle()
        AppJourney.draw(creation, "home-13-group-name-mixed")
        val members = creation.findViewById<RecyclerView>(R.id.contacts_list)
        Home.layOut(members)
        val texts = mutableListOf<String>()
        // The predicate collects each visible name, number or title text and always returns false,
        // so the search walks the whole member list in order.
        Home.find(members) { if (it is TextView && it.isShown && it.id in setOf(R.id.name, R.id.phone_number, R.id.title)) texts.add(it.text.toString()); false }
        // Carl and his number come first, then the others header, then Nils and his typed number.
        assertEquals(listOf("Carl", "+46701111111", creation.getString(R.string.contacts_others), "Nils", "+46709999999"), texts)
        // A member row is a tap target of its own size; the screen's toggle and link say what they are.
        val row = Home.find(members) { it.id == R.id.container && it.findViewById<View>(R.id.name) != null }!!
        // The row must have a laid-out height and take clicks itself.
        assertEquals(true, row.height > 0 && row.isClickable)
        // Each of the two settings rows shows a non-empty title.
        for (id in listOf(R.id.blocked, R.id.preference_link))
            assertEquals(true, creation.findViewById<View>(id).findViewById<TextView>(R.id.preference_link_title).text.isNotEmpty())
    }
}
