/*
 * Drives the chat-creation flows under Robolectric. StandInRule supplies a server with Ann as the
 * app's user and Carl and Dora registered, and MainActivity is started and waited on until its FAB
 * shows. Each test clicks through ChatCreationActivity (and ContactsSelectionActivity for
 * members), draws screens under fixed names, waits for the screen to finish, and hands its result
 * to main with Home.returnResult before checking the ChatViewActivity that opens. The server's
 * list of Ann's conversations, read through annsChats, confirms what was or was not created;
 * AppJourney.idle and waitUntil let queued work settle between steps.
 */
package se.elvivel.android.home

import android.view.View
import androidx.appcompat.widget.Toolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import se.elvivel.android.AppJourney
import se.elvivel.android.R
import se.elvivel.android.StandInRule
import se.elvivel.android.StandInUser
import se.elvivel.android.ui.chatcreation.ChatCreationActivity
import se.elvivel.android.ui.chatcreation.userselection.ContactsSelectionActivity
import se.elvivel.android.ui.chatview.ChatViewActivity
import se.elvivel.android.ui.main.MainActivity

/** New chats from the main screen: the FAB's one-to-one chat, the menu's group and broadcast. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatCreationTest {
    @get:Rule val standIn = StandInRule(quiet = true)
    private val server get() = standIn.server
    private lateinit var main: MainActivity
    private lateinit var ann: StandInUser

    @Before fun setUp() {
        // Ann is kept so annsChats can query the server as her.
        ann = StandInUser(server, AppJourney.ME, "Ann")
        StandInUser(server, CARL, "Carl"); StandInUser(server, DORA, "Dora")
        main = AppJourney.startApp()
        // Tests begin only once the FAB is shown, since the first test clicks it straight away.
        AppJourney.waitUntil { main.findViewById<View>(R.id.fab_menu)?.isShown == true }
    }

    /**
     * The extras are scanned for the first value that is a ChatID, so the result does not depend
     * on the extra's key; it throws if none is present.
     */
    private fun chatIdOf(chat: ChatViewActivity): Long =
        (chat.intent.extras!!.keySet().firstNotNullOf { chat.intent.extras!!.get(it) as? se.elvivel.android.domain.chat.ChatID }).value

    /** The server's chats of Ann: name to the other members' user ids. */
    private fun annsChats() = ann.call("GET", "/v2/conversations").getJSONArray("conversations").let { list ->
        (0 until list.length()).map { list.getJSONObject(it) }
    }

    @Test fun theFabStartsAOneToOneChat() {
        main.findViewById<View>(R.id.fab_menu).performClick()
        val creation = AppJourney.next(ChatCreationActivity::class.java)
        AppJourney.draw(creation, "home-10-new-chat")
        // Without contacts access the screen first asks for it; Close closes the question.
        val disclosure = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        Home.drawWindow(disclosure.window!!.decorView, "home-10a-contacts-disclosure")
        // The question offers three buttons, compared here by their labels in that order.
        assertEquals(listOf("Close", "Not now", "Allow"), listOf(R.id.close_button, R.id.decline_button, R.id.accept_button)
            .map { disclosure.findViewById<android.widget.TextView>(it).text.toString() })
        disclosure.findViewById<View>(R.id.close_button).performClick()
        assertTrue(!disclosure.isShowing)
        // The screen shows the phone's contacts; a number not among them is added from the menu.
        val toolbar = Home.find(creation.window.decorView) { it is Toolbar && it.menu.findItem(R.id.menu_add_contact) != null } as Toolbar
        toolbar.menu.performIdentifierAction(R.id.menu_add_contact, 0)
        AppJourney.idle()
        val dialog = org.robolectric.shadows.ShadowDialog.getShownDialogs().last { it.isShowing }.window!!.decorView
        Home.drawWindow(dialog, "home-10b-add-contact")
        // The user's own number is no one to chat with.
        dialog.findViewById<android.widget.TextView>(R.id.phone_input).text = AppJourney.ME
        dialog.findViewById<android.widget.TextView>(R.id.name_input).text = "Me"
        dialog.findViewById<View>(R.id.confirm_button).performClick()
        AppJourney.idle()
        // The user's own number is refused with a toast, and the dialog stays open for the next
        // entry.
        assertEquals(creation.getString(R.string.add_contact_error_input_invalid), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        dialog.findViewById<android.widget.TextView>(R.id.phone_input).text = CARL
        dialog.findViewById<android.widget.TextView>(R.id.name_input).text = "Carl"
        dialog.findViewById<View>(R.id.confirm_button).performClick()
        // A valid number finishes the creation screen, and its result then opens the chat.
        AppJourney.waitUntil { creation.isFinishing }
        Home.returnResult(main, creation)
        val chat = AppJourney.next(ChatViewActivity::class.java)
        val chatId = chatIdOf(chat)
        // single() also asserts that exactly one conversation exists, and is_group shows it is
        // one-to-one.
        val created = annsChats().single()
        assertEquals(chatId, created.getLong("id"))
        assertEquals(false, created.getBoolean("is_group"))
    }

    @Test fun aNumberTheServerRefusesIsReportedAndTheScreenCanBeLeft() {
        main.findViewById<View>(R.id.fab_menu).performClick()
        val creation = AppJourney.next(ChatCreationActivity::class.java)
        // The number "12" gets a name through the name dialog before the server is asked.
        Home.enterNumber(creation, "12"); Home.answerNameDialog("Twelve")
        // The stand-in finds no user for "12": the app says so, and "Creating the chat" goes away.
        val shown = { org.robolectric.shadows.ShadowDialog.getShownDialogs().filter { it.isShowing } }
        // This picks the last showing dialog whose window holds a TextView with the user-not-found
        // text, or null.
        val refused = { shown().lastOrNull { Home.find(it.window!!.decorView) { v -> v is android.widget.TextView && v.text.toString() == creation.getString(R.string.error_user_not_found) } != null } }
        AppJourney.waitUntil { refused() != null }
        // No ProgressDialog is still showing once the refusal is up.
        assertTrue(shown().none { it is android.app.ProgressDialog })
        val dialog = refused() as androidx.appcompat.app.AlertDialog
        Home.drawWindow(dialog.window!!.decorView, "home-10c-refused-number")
        // The positive button dismisses the refusal, so refused() turns null.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        AppJourney.idle()
        assertEquals(null, refused())
        creation.onBackPressedDispatcher.onBackPressed()
        AppJourney.idle()
        assertTrue(creation.isFinishing)
        // Leaving the screen after a refusal creates no conversation.
        assertTrue(annsChats().isEmpty())
    }

    @Test fun theMenuCreatesAGroupWithTwoMembers() {
        val toolbar = Home.find(main.window.decorView) { it is Toolbar && it.menu.findItem(R.id.createGroupMenuButton) != null } as Toolbar
        toolbar.menu.performIdentifierAction(R.id.createGroupMenuButton, 0)
        val creation = AppJourney.next(ChatCreationActivity::class.java)
        Home.enterNumber(creation, CARL); Home.answerNameDialog("Carl")
        Home.enterNumber(creation, DORA); Home.answerNameDialog("Dora")
        // A third pick taken back: its chip opens the contact's dialog, whose Remove deselects it.
        StandInUser(server, "+46703333333", "Erik")
        Home.enterNumber(creation, "+46703333333"); Home.answerNameDialog("Erik")
        (Home.find(creation.window.decorView) { it is com.google.android.material.chip.Chip && it.text.toString() == "Erik" } as View).performClick()
        AppJourney.idle()
        val contactDialog = org.robolectric.shadows.ShadowDialog.getShownDialogs().last { it.isShowing }.window!!.decorView
        Home.drawWindow(contactDialog, "home-11b-picked-contact")
        contactDialog.findViewById<View>(R.id.chat_creation_contact_new_dialog_remove).performClick()
        AppJourney.idle()
        AppJourney.draw(creation, "home-11-group-members")
        // Finn is added after Erik is removed and is then unticked in the picker, so neither ends
        // up in the group.
        StandInUser(server, "+46704444444", "Finn")
        Home.enterNumber(creation, "+46704444444"); Home.answerNameDialog("Finn")
        creation.findViewById<View>(R.id.create_group_button).performClick()
        AppJourney.idle()
        // Add members lists the members ticked; Finn unticked there leaves the group.
        creation.findViewById<View>(R.id.preference_link).performClick()
        val picker = AppJourney.next(ContactsSelectionActivity::class.java)
        fun rows() = Home.pickerRows(picker)
        // Tapping Finn's row container unticks him; the map below shows Carl and Dora still
        // ticked.
        rows().getValue("Finn").container.performClick(); AppJourney.idle()
        assertEquals(mapOf("Carl" to true, "Dora" to true, "Finn" to false), rows().mapValues { it.value.checkBox.isChecked })
        AppJourney.draw(picker, "home-11c-member-picker")
        picker.findViewById<View>(R.id.fab).performClick()
        Home.returnResult(creation, picker)
        AppJourney.draw(creation, "home-12-group-name")
        val create = creation.findViewById<View>(R.id.iconView)
        // Two letters are too short a name.
        creation.findViewById<android.widget.EditText>(R.id.group_name_edit_text).setText("Tr")
        create.performClick(); AppJourney.idle()
        // A two-letter name shows the too-short message in info_text, and the screen stays open.
        assertEquals(creation.getString(R.string.group_name_too_short), creation.findViewById<android.widget.TextView>(R.id.info_text).text.toString())
        creation.findViewById<android.widget.EditText>(R.id.group_name_edit_text).setText("Trip")
        create.performClick()
        AppJourney.waitUntil { creation.isFinishing }
        Home.returnResult(main, creation)
        val chat = AppJourney.next(ChatViewActivity::class.java)
        val created = annsChats().single()
        assertEquals(chatIdOf(chat), created.getLong("id"))
        assertEquals("Trip", created.getString("name"))
        val users = created.getJSONArray("users").let { a -> (0 until a.length()).map { a.getJSONObject(it).getJSONObject("user").getLong("user_id") } }
        // The members are Ann, Carl and Dora, mapped to server user ids, with Erik and Finn left
        // out.
        assertEquals(listOf(AppJourney.ME, CARL, DORA).map(server::userId).toSet(), users.toSet())
    }

    @Test fun aGroupWithANumberNotOnTheAppShowsItsNumberThenOpensItsChatOrTheMessagingApp() {
        val toolbar = Home.find(main.window.decorView) { it is Toolbar && it.menu.findItem(R.id.createGroupMenuButton) != null } as Toolbar
        /** New group of a user and a number not on the app: the screen and the chat-created sheet it shows. */
        fun createWithNewNumber(name: String, user: String, number: String): Pair<ChatCreationActivity, View> {
            toolbar.menu.performIdentifierAction(R.id.createGroupMenuButton, 0)
            val creation = AppJourney.next(ChatCreationActivity::class.java)
            Home.enterNumber(creation, user); Home.answerNameDialog("User")
            Home.enterNumber(creation, number); Home.answerNameDialog("New")
            creation.findViewById<View>(R.id.create_group_button).performClick()
            AppJourney.idle()
            creation.findViewById<android.widget.EditText>(R.id.group_name_edit_text).setText(name)
            creation.findViewById<View>(R.id.iconView).performClick()
            // The sheet is the last showing dialog that has a primary button, or null until it
            // appears.
            val sheet = { org.robolectric.shadows.ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.primary_button) != null } }
            AppJourney.waitUntil { sheet() != null }
            return creation to sheet()!!.window!!.decorView
        }
        /** The server's chat of Ann by that name, and its number of its own. */
        fun chatNamed(name: String) = annsChats().single { it.getString("name") == name }
        // The first user entry's service_nr is taken as the group's own number, as the sheet's
        // title and the SMS address show.
        fun numberOf(chat: org.json.JSONObject) = chat.getJSONArray("users").getJSONObject(0).getJSONObject("user").getString("service_nr")
        val (hikeScreen, hikeSheet) = createWithNewNumber("Hike", CARL, "+46705555555")
        val hike = chatNamed("Hike")
        Home.drawWindow(hikeSheet, "home-12b-chat-created")
        val text = { v: View, id: Int -> v.findViewById<android.widget.TextView>(id).text.toString() }
        // The title is formatted with that number, and the two buttons read "Open chat" and "Send
        // SMS".
        assertEquals(listOf(hikeScreen.getString(R.string.chat_created_info_title, numberOf(hike)), "Open chat", "Send SMS"),
            listOf(R.id.title_text, R.id.secondary_button, R.id.primary_button).map { text(hikeSheet, it) })
        // Open chat finishes the screen and opens the created chat.
        hikeSheet.findViewById<View>(R.id.secondary_button).performClick()
        AppJourney.waitUntil { hikeScreen.isFinishing }
        Home.returnResult(main, hikeScreen)
        assertEquals(hike.getLong("id"), chatIdOf(AppJourney.next(ChatViewActivity::class.java)))
        // On a second group, Send SMS opens the messaging app on that group's number; the screen stays.
        val (swimScreen, swimSheet) = createWithNewNumber("Swim", DORA, "+46706666666")
        swimSheet.findViewById<View>(R.id.primary_button).performClick()
        AppJourney.idle()
        val sms = org.robolectric.Shadows.shadowOf(swimScreen).nextStartedActivity
        val swimNumber = numberOf(chatNamed("Swim"))
        // Send SMS starts an ACTION_VIEW intent whose address extra is the Swim group's number.
        assertEquals(android.content.Intent.ACTION_VIEW to swimNumber, sms.action to sms.getStringExtra("address"))
        // The screen stays open, and each group has a number of its own.
        assertTrue(!swimScreen.isFinishing && swimNumber != numberOf(hike))
    }

    @Test fun theMenuCreatesABroadcast() {
        val toolbar = Home.find(main.window.decorView) { it is Toolbar && it.menu.findItem(R.id.createChannelMenuButton) != null } as Toolbar
        toolbar.menu.performIdentifierAction(R.id.createChannelMenuButton, 0)
        val creation = AppJourney.next(ChatCreationActivity::class.java)
        // The screen first tells how members join; its box and button say what they do.
        val info = org.robolectric.shadows.ShadowDialog.getShownDialogs().map { it.window!!.decorView }.last { it.findViewById<View>(R.id.ok_btn) != null }
        Home.drawWindow(info, "home-14b-broadcast-info")
        assertEquals(creation.getString(R.string.generic_ok), info.findViewById<android.widget.TextView>(R.id.ok_btn).text.toString())
        assertEquals(creation.getString(R.string.welcome_dont_show_again), info.findViewById<android.widget.TextView>(R.id.cb_do_not_show_agin).text.toString())
        // Ticked, the box keeps the dialog from the next New broadcast.
        info.findViewById<android.widget.CheckBox>(R.id.cb_do_not_show_agin).isChecked = true
        info.findViewById<View>(R.id.ok_btn).performClick()
        Home.enterNumber(creation, CARL); Home.answerNameDialog("Carl")
        Home.enterNumber(creation, DORA); Home.answerNameDialog("Dora")
        creation.findViewById<View>(R.id.create_group_button).performClick()
        AppJourney.idle()
        creation.findViewById<android.widget.EditText>(R.id.group_name_edit_text).setText("News")
        creation.findViewById<View>(R.id.iconView).performClick()
        AppJourney.waitUntil { creation.isFinishing }
        Home.returnResult(main, creation)
        val chat = AppJourney.next(ChatViewActivity::class.java)
        val created = annsChats().single()
        assertEquals(chatIdOf(chat), created.getLong("id"))
        assertEquals("News", created.getString("name"))
        // A broadcast is stored on the server with is_group true.
        assertEquals(true, created.getBoolean("is_group"))
        // Because the box was ticked, a second New broadcast shows no info dialog.
        toolbar.menu.performIdentifierAction(R.id.createChannelMenuButton, 0)
        AppJourney.next(ChatCreationActivity::class.java)
        assertTrue(org.robolectric.shadows.ShadowDialog.getShownDialogs().none { it.isShowing && it.window!!.decorView.findViewById<View>(R.id.ok_btn) != null })
    }

    private companion object {
        const val CARL = "+46701111111"
        const val DORA = "+46702222222"
    }
}
