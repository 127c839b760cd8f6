/*
 * Walks the chat screen's main jobs under Robolectric, each starting from the app's launch. The
 * chat is reached from its inbox row or through a helper that opens Trip with a first message.
 * Messages come from Carl on the test server or from Ann through the screen. Results are checked
 * where they land: the rows the list shows, the server's messages read back over REST, screens an
 * action opens, and the inbox row after leaving. Some tests drive an activity controller through
 * pause, stop and destroy to see the inbox afterwards. PhoneBook's shared rows are cleared after
 * every test.
 */
package se.elvivel.android.chatview

import android.provider.ContactsContract.CommonDataKinds.Phone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import se.elvivel.android.AppJourney
import se.elvivel.android.R
import se.elvivel.android.StandInUser
import se.elvivel.android.background.PhoneBookSyncTest.PhoneBook
import se.elvivel.android.chatview.ChatTestSupport.longPress
import se.elvivel.android.chatview.ChatTestSupport.openChat
import se.elvivel.android.chatview.ChatTestSupport.openTripWith
import se.elvivel.android.chatview.ChatTestSupport.send
import se.elvivel.android.chatview.ChatTestSupport.tapMenu
import se.elvivel.android.chatview.ChatTestSupport.serverMessages
import se.elvivel.android.chatview.ChatTestSupport.shownMessages
import se.elvivel.android.chatview.ChatTestSupport.type

/** The chat screen's jobs, each from the app's start: the inbox row tapped, then the screen's own views. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatScreenTest {
    @get:Rule val standIn = ChatTestSupport.tripRule()
    private val server get() = standIn.server
    private val carl get() = standIn.carl
    private val trip get() = standIn.trip

    /**
     * PhoneBook.rows is reached through the class, so it lives across tests. Clearing it after
     * each one keeps a contact added by one test out of the next.
     */
    @After fun tearDown() = PhoneBook.rows.clear()

    @Test fun theChatOpensFromTheInboxAndShowsItsMessages() {
        (1..3).forEach { carl.send(trip, "Trip message $it") }
        val chat = openChat(AppJourney.startApp(), "Trip")
        // Exactly the three messages, in sending order. The title check then looks for "Trip"
        // among all the screen's texts.
        AppJourney.waitUntil { shownMessages(chat) == listOf("Trip message 1", "Trip message 2", "Trip message 3") }
        assertTrue(ChatTestSupport.texts(chat.window.decorView).contains("Trip"))
        AppJourney.draw(chat, "chat-01-open")
    }

    @Test fun twoTextsAreSentOneWithAMentionInTheGroup() {
        // The helper opens Trip with "Who comes?" already in it, which is the first of the three
        // rows expected at the end.
        val chat = standIn.openTripWith("Who comes?")
        val input = chat.viewBinding.inputMessage.viewBinding

        val plain = send(chat, carl, trip, "I do")
        type(chat, "@Car")
        // row gives null until the suggestion list shows Carl, so the click waits for it.
        AppJourney.waitUntil { ChatTestSupport.row(chat.viewBinding.userSuggestion, "Carl") != null }
        ChatTestSupport.row(chat.viewBinding.userSuggestion, "Carl")!!.performClick()
        type(chat, "you too?")
        AppJourney.draw(chat, "chat-02-mention")
        // send with no text sends what the input holds, here the chosen mention plus the typed
        // words. It returns the message's JSON checked below.
        val mention = send(chat, carl, trip)

        AppJourney.waitUntil { shownMessages(chat) == listOf("Who comes?", "I do", "Carl you too?") }
        assertEquals("I do", plain.getString("message"))
        // The text goes out with the mention as a tag of Carl's stid, and the mention in the metadata.
        val carlsTag = mention.getJSONArray("metadata").getJSONObject(0).getJSONObject("mention")
        assertEquals("Carl", carlsTag.getString("name"))
        // The sent text holds a <<@:stid>> tag where the list shows Carl's name. The input must be
        // empty once the message is out.
        assertEquals("<<@:${carlsTag.getString("user_stid")}>> you too?", mention.getString("message"))
        assertEquals("", input.newMessage.text.toString())
        AppJourney.draw(chat, "chat-03-sent")
    }

    @Test fun aMentionOfSomeoneOutsideTheGroupShowsTheirName() {
        // Eve is no member of Trip, so the app knows her only by the name the server sends.
        val eve = StandInUser(server, "+46703333333", "Eve")
        // Eve's stid comes from her own account record. The message must carry it both in the
        // text's tag and in metadata[mentions][].
        val eveStid = eve.call("GET", "/v1/me").getJSONObject("account").getString("stid")
        // Carl posts form fields directly. created_at is in seconds and client_id is fixed, so the
        // list has only the server's name for Eve to show.
        carl.call("POST", "/v1/conversations/$trip/messages", mapOf(
            "message" to "Ask <<@:$eveStid>> about it", "created_at" to (System.currentTimeMillis() / 1000).toString(),
            "client_id" to "4711", "metadata[mentions][]" to eveStid
        ))
        val chat = openChat(AppJourney.startApp(), "Trip")
        AppJourney.waitUntil { shownMessages(chat) == listOf("Ask Eve about it") }
    }

    @Test fun aSentMessageLeavesTheInboxRowWithoutSending() {
        carl.send(trip, "Lunch?")
        val main = AppJourney.startApp()
        // openChatScreen returns a controller, so after the back press the test can take the chat
        // through pause, stop and destroy as leaving it would.
        val screen = ChatTestSupport.openChatScreen(main, "Trip")
        AppJourney.waitUntil { shownMessages(screen.get()).contains("Lunch?") }
        send(screen.get(), carl, trip, "Yes please")
        screen.get().onBackPressed()
        screen.pause().stop().destroy()

        // The chat keeps the sent message's status, so the row shows the text, not "Sending…".
        fun row() = ChatTestSupport.texts(ChatTestSupport.row(main.window.decorView, "Trip")!!)
        AppJourney.waitUntil { row().any { it.endsWith("Yes please") } }
        // The inbox row's text must end with the sent message and contain no sending label, so the
        // sent status has reached the row.
        assertTrue(row().none { it.contains(main.getString(R.string.sending_message)) })
        AppJourney.draw(main, "chat-20-sent-in-inbox")
    }

    @Test fun anEmptySendIsRefused() {
        val chat = standIn.openTripWith("Anyone?")
        // Only spaces are typed, and the send button must not send them.
        type(chat, "   ")
        chat.viewBinding.inputMessage.viewBinding.sendButton.performClick()
        // A fixed sleep and idle give any started send time to reach the server. The unchanged
        // counts then show nothing went out: the one server message is the chat's opening one.
        Thread.sleep(1000)
        AppJourney.idle()
        assertEquals(listOf("Anyone?"), shownMessages(chat))
        assertEquals(1, serverMessages(carl, trip).size)
    }

    @Test fun aMessageFromAnotherUserAppearsLiveOverTheWebsocket() {
        carl.send(trip, "Before you came")
        // Going online before the start, and waiting for socketConnected before Carl sends, make
        // the second message arrive in the open chat rather than in its first load.
        AppJourney.goOnline()
        val chat = openChat(AppJourney.startApp(), "Trip")
        AppJourney.waitUntil { shownMessages(chat).contains("Before you came") }
        AppJourney.waitUntil { ChatTestSupport.socketConnected() } // the socket connects while the chat is read
        carl.send(trip, "Live from Carl")
        AppJourney.waitUntil { shownMessages(chat) == listOf("Before you came", "Live from Carl") }
        AppJourney.draw(chat, "chat-04-live")
    }

    @Test fun olderMessagesLoadWhenScrollingUp() {
        (1..45).forEach { carl.send(trip, "Old $it") }
        val chat = openChat(AppJourney.startApp(), "Trip")
        AppJourney.waitUntil { shownMessages(chat).contains("Old 45") }
        // The first load holds fewer than the 45 sent messages, so "Old 1" can only appear through
        // loading older ones.
        assertTrue(chat.messagesAdapter.itemCount < 45)
        // The scroll sits inside the wait's condition, so each check scrolls a further 3000 pixels
        // up until the oldest message shows.
        AppJourney.waitUntil {
            chat.viewBinding.listMessages.scrollBy(0, -3000)
            shownMessages(chat).contains("Old 1")
        }
        AppJourney.draw(chat, "chat-05-older")
    }

    @Test fun deliveryAndReadReceiptsShowOnASentMessage() {
        val chatId = carl.chatWith()
        carl.send(chatId, "Hi Ann")
        AppJourney.goOnline()
        val chat = openChat(AppJourney.startApp(), "Carl")
        AppJourney.waitUntil { shownMessages(chat).contains("Hi Ann") }
        val sent = send(chat, carl, chatId, "Did you get it?").getLong("id")
        fun tick() = ChatTestSupport.row(chat.viewBinding.listMessages, "Did you get it?")
            ?.findViewById<android.view.View>(R.id.message_dlr_tickmark)?.tag
        AppJourney.waitUntil { tick() == R.drawable.ic_dlr_tick_sent }

        // read "0" should move the tick to delivered and read "1" to read, each checked before the
        // next call.
        carl.call("POST", "/v1/conversations/$chatId/messages/$sent", mapOf("read" to "0"))
        AppJourney.waitUntil { tick() == R.drawable.ic_dlr_tick_delivered }
        carl.call("POST", "/v1/conversations/$chatId/messages/$sent", mapOf("read" to "1"))
        AppJourney.waitUntil { tick() == R.drawable.ic_dlr_tick_read }
        AppJourney.draw(chat, "chat-06-read")
        assertTrue(chat.viewBinding.inputMessage.isShown)
    }

    @Test fun aReplyQuotesTheMessage() {
        carl.send(trip, "Who brings the tent?")
        val chat = standIn.openTripWith("And the map?")
        longPress(chat, "Who brings the tent?")
        AppJourney.draw(chat, "chat-07-selected")
        tapMenu(chat, R.id.menu_reply)
        val input = chat.viewBinding.inputMessage.viewBinding
        assertTrue(input.replyView.isShown)
        assertTrue(ChatTestSupport.texts(input.replyView).contains("Who brings the tent?"))
        val reply = send(chat, carl, trip, "I do")
        // The reply's quoted id must match the first message the server lists for Trip. Once sent,
        // the reply row shows the quote and the input's reply view closes.
        assertEquals(serverMessages(carl, trip)[0].getLong("id"), reply.getJSONObject("quoted").getLong("id"))
        AppJourney.waitUntil { ChatTestSupport.row(chat.viewBinding.listMessages, "I do")?.let { ChatTestSupport.texts(it).contains("Who brings the tent?") } == true }
        assertTrue(!input.replyView.isShown)
        AppJourney.draw(chat, "chat-08-reply")
    }

    @Test fun aReactionFromThePickerShowsAndItsSheetListsWhoReacted() {
        val chat = standIn.openTripWith("Pizza tonight?")
        longPress(chat, "Pizza tonight?")
        // The long press opens the reaction picker as a popup window, taken as the latest one.
        val picker = org.robolectric.Shadows.shadowOf(AppJourney.app).latestPopupWindow
        assertTrue(picker.isShowing)
        val emojis = picker.contentView.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.reaction_recycler_view)
        AppJourney.waitUntil { emojis.childCount > 1 }
        // The picker's second emoji is used. Its single text is kept to find it in the server's
        // reactions and in the sheet.
        val emoji = ChatTestSupport.texts(emojis.getChildAt(1)).single()
        emojis.getChildAt(1).performClick()

        AppJourney.waitUntil(10_000) { serverMessages(carl, trip)[0].getJSONArray("reactions").toString().contains(emoji) }
        fun chip() = ChatTestSupport.row(chat.viewBinding.listMessages, "Pizza tonight?")
            ?.let { row -> ChatTestSupport.views(row).firstOrNull { it.id == R.id.emoji_text_view && it.isShown }?.parent as? android.view.View }
        AppJourney.waitUntil { chip() != null }
        // Picking a reaction must leave no selection behind.
        assertEquals(null, chat.actionMode)
        AppJourney.draw(chat, "chat-09-reaction")

        chip()!!.performClick()
        AppJourney.idle()
        val sheet = chat.supportFragmentManager.findFragmentByTag("ReactionsDialog") as androidx.fragment.app.DialogFragment
        // The sheet is the fragment tagged ReactionsDialog. It must hold one row with Ann and the
        // emoji.
        val sheetRows = sheet.dialog!!.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view)
        AppJourney.waitUntil { sheetRows.childCount == 1 }
        val row = ChatTestSupport.texts(sheetRows.getChildAt(0))
        assertTrue(row.toString(), row.contains("Ann") && row.contains(emoji))
        ChatTestSupport.drawView(sheet.dialog!!.window!!.decorView, "chat-10-reactions-sheet")
    }

    @Test fun aMessageIsForwardedToAnotherChat() {
        val carlAndMe = carl.chatWith()
        carl.send(carlAndMe, "Hi Ann")
        val chat = standIn.openTripWith("Meet at nine")
        longPress(chat, "Meet at nine")
        // READ_CONTACTS is granted before the forward screen opens, so no permission prompt stands
        // in front of its list.
        org.robolectric.Shadows.shadowOf(AppJourney.app).grantPermissions(android.Manifest.permission.READ_CONTACTS)
        tapMenu(chat, R.id.menu_forward)
        val forward = AppJourney.next(se.elvivel.android.ui.forward.ForwardActivity::class.java)
        AppJourney.waitUntil { ChatTestSupport.row(forward.viewBinding.recyclerView, "Carl") != null }
        ChatTestSupport.row(forward.viewBinding.recyclerView, "Carl")!!.performClick()
        // Picking a target shows the send button. The forwarded text must then be among the
        // messages of Carl's one-to-one chat, and the screen must close.
        AppJourney.waitUntil { forward.viewBinding.fab.isShown }
        AppJourney.draw(forward, "chat-11-forward")
        forward.viewBinding.fab.performClick()
        AppJourney.waitUntil(10_000) { serverMessages(carl, carlAndMe).map { it.optString("message") }.contains("Meet at nine") }
        AppJourney.waitUntil { forward.isFinishing }
    }

    @Test fun theForwardListHoldsEachContactOnceUnderOneHeader() {
        StandInUser(server, "+46703333333", "Eve")
        carl.send(carl.chatWith(), "Hi Ann")
        // The device's contacts provider with one phone row: Eve, who uses the app.
        PhoneBook.rows.add(Phone.CONTENT_URI.path!! to android.content.ContentValues().apply { put(Phone.DISPLAY_NAME, "Eve"); put(Phone.NUMBER, "+46703333333"); put(Phone.CONTACT_ID, 7) })
        // Registers PhoneBook under the contacts authority, so the app's contact queries reach the
        // one row added above.
        org.robolectric.Robolectric.setupContentProvider(PhoneBook::class.java, android.provider.ContactsContract.AUTHORITY)
        val chat = standIn.openTripWith("Meet at nine")
        longPress(chat, "Meet at nine")
        org.robolectric.Shadows.shadowOf(AppJourney.app).grantPermissions(android.Manifest.permission.READ_CONTACTS)
        tapMenu(chat, R.id.menu_forward)
        val forward = AppJourney.next(se.elvivel.android.ui.forward.ForwardActivity::class.java)
        // Carl comes first (his chat makes him a contact), Eve with the phone book's later list.
        val adapter = forward.viewBinding.recyclerView.adapter as se.elvivel.android.ui.forward.ForwardAdapter
        // The wait is on Eve's row. Idle then comes before the adapter's current list is read.
        AppJourney.waitUntil(10_000) { ChatTestSupport.row(forward.window.decorView, "Eve") != null }
        AppJourney.idle()
        val names = adapter.differ.currentList.map { it.name }
        // One "Others" header, Carl twice and Eve once. A duplicate header or a contact listed
        // twice under Others fails these counts.
        assertEquals(names.toString(), 1, names.count { it == forward.getString(R.string.others) })
        // Carl is listed twice: his chat under Yours, his contact under Others.
        assertEquals(names.toString(), 2, names.count { it == "Carl" })
        assertEquals(names.toString(), 1, names.count { it == "Eve" })
    }

    @Test fun copyPutsTheMessageTextOnTheClipboard() {
        val chat = standIn.openTripWith("Room 12")
        longPress(chat, "Room 12")
        tapMenu(chat, R.id.menu_copy)
        val clipboard = AppJourney.app.getSystemService(android.content.ClipboardManager::class.java)
        // Copy must put exactly the text on the clipboard and end the selection.
        assertEquals("Room 12", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(null, chat.actionMode)
    }

    @Test fun shareHandsTheTextToAnotherApp() {
        val chat = standIn.openTripWith("Bring boots")
        longPress(chat, "Bring boots")
        // A device has an app that takes shared text.
        val mail = android.content.ComponentName("mail.app", "mail.app.Compose")
        // Registering the activity with its ACTION_SEND text/plain filter gives the share
        // something to resolve to on the test device.
        org.robolectric.Shadows.shadowOf(AppJourney.app.packageManager).apply {
            addActivityIfNotPresent(mail)
            addIntentFilterForActivity(mail, android.content.IntentFilter(android.content.Intent.ACTION_SEND).apply {
                addCategory(android.content.Intent.CATEGORY_DEFAULT); addDataType("text/plain") })
        }
        tapMenu(chat, R.id.menu_share)
        AppJourney.idle()
        val started = org.robolectric.Shadows.shadowOf(AppJourney.app).nextStartedActivity
        // If the app wraps the send in a chooser, the inner intent under EXTRA_INTENT is the one
        // checked.
        val shared = if (started.action == android.content.Intent.ACTION_CHOOSER) started.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!! else started
        assertEquals(android.content.Intent.ACTION_SEND, shared.action)
        assertEquals("Bring boots", shared.getStringExtra(android.content.Intent.EXTRA_TEXT))
    }

    @Test fun aPinnedMessageIsListedAndUnpinned() {
        carl.send(trip, "Address: Lake road 4")
        AppJourney.goOnline() // pins reach the chat's members, the pinner too, over the websocket
        val chat = openChat(AppJourney.startApp(), "Trip")
        AppJourney.waitUntil { shownMessages(chat).contains("Address: Lake road 4") }
        longPress(chat, "Address: Lake road 4")
        tapMenu(chat, R.id.menu_pin_message)
        // The pin is checked first on the server from Carl's side, then on Ann's row as a shown
        // pin icon.
        AppJourney.waitUntil(10_000) { carl.call("GET", "/v2/conversations/$trip/pinned_messages").toString().contains("Lake road") }
        fun pinMark() = ChatTestSupport.row(chat.viewBinding.listMessages, "Address: Lake road 4")?.findViewById<android.view.View>(R.id.message_pin_icon)
        AppJourney.waitUntil { pinMark()?.isShown == true }

        // The chat shows the pin as an event; its link opens the pinned messages.
        val link = chat.getString(R.string.pinned_message_click_to_see)
        AppJourney.waitUntil { ChatTestSupport.row(chat.viewBinding.listMessages, link) != null }
        AppJourney.draw(chat, "chat-12-pinned")
        // The event row's content_container is the view clicked to open the pinned list.
        ChatTestSupport.views(ChatTestSupport.row(chat.viewBinding.listMessages, link)!!).first { it.id == R.id.content_container }.performClick()
        val list = AppJourney.next(se.elvivel.android.ui.pinmessages.PinnedMessagesActivity::class.java)
        AppJourney.waitUntil { ChatTestSupport.texts(list.window.decorView).contains("Address: Lake road 4") }
        AppJourney.draw(list, "chat-13-pinned-list")
        assertEquals(listOf("Pinned messages", "Search"), ChatTestSupport.texts(list.findViewById(R.id.material_toolbar)))
        // A long-press there selects the pinned message and offers its actions.
        ChatTestSupport.row(list.window.decorView, "Address: Lake road 4")!!.performLongClick()
        AppJourney.idle()
        // The pinned list's action mode belongs to its single PinnedMessagesFragment. The unpin
        // entry must be visible there, and the mode is finished before the help is opened.
        val mode = list.supportFragmentManager.fragments.filterIsInstance<se.elvivel.android.ui.pinmessages.PinnedMessagesFragment>().single().actionMode!!
        assertTrue(mode.menu.findItem(R.id.menu_unpin_message).isVisible)
        mode.finish()
        // Help explains pinning.
        ChatTestSupport.views(list.window.decorView).filterIsInstance<androidx.appcompat.widget.Toolbar>().first().menu.performIdentifierAction(R.id.action_info, 0)
        AppJourney.idle()
        val help = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertTrue(ChatTestSupport.texts(help.window!!.decorView).any { it.startsWith("Pin messages to keep them at the top") })
        ChatTestSupport.drawView(help.window!!.decorView, "chat-13b-pinned-help")
        help.findViewById<android.widget.Button>(R.id.btn_ok).apply { assertEquals("OK", text.toString()) }.performClick()
        assertTrue(!help.isShowing)
        // The pinned list is closed, and the rest runs on the chat screen again.
        list.finish()

        longPress(chat, "Address: Lake road 4")
        tapMenu(chat, R.id.menu_unpin_message)
        // Unpinning must clear Trip's pinned list on the server and hide the row's pin icon.
        AppJourney.waitUntil(10_000) { !carl.call("GET", "/v2/conversations/$trip/pinned_messages").toString().contains("Lake road") }
        AppJourney.waitUntil { pinMark()?.isShown == false }
    }

    @Test fun theSharedMediaListsTheKindsItHasRowsForBesideASticker() {
        val carlAndMe = carl.chatWith()
        se.elvivel.android.attach.AttachTestSupport.sendFile(server, carl, carlAndMe, "cabin.jpg", "image/jpeg",
            se.elvivel.android.attach.AttachTestSupport.jpeg(java.awt.Color.ORANGE))
        // The sticker goes as JSON with a sticker_v2 attachment, giving the chat two messages of
        // which only the image belongs in the media list.
        carl.callJson("POST", "/v2/conversations/$carlAndMe/messages", org.json.JSONObject().put("created_at", System.currentTimeMillis() / 1000)
            .put("client_id", 7).put("attachment", org.json.JSONObject().put("type", "sticker_v2").put("id", "101")))
        val chat = openChat(AppJourney.startApp(), "Carl")
        // Both messages must be loaded and the action bar's custom view in place, since its title
        // container is what opens the profile.
        AppJourney.waitUntil { chat.messagesAdapter.itemCount >= 2 && chat.supportActionBar?.customView != null }
        chat.supportActionBar!!.customView.findViewById<android.view.View>(R.id.actionbar_title_container).performClick()
        val profile = AppJourney.next(se.elvivel.android.ui.common.userprofile.UserProfileActivity::class.java)
        // buttonNine is tapped only once the profile's view model holds the chat.
        AppJourney.waitUntil { profile.viewModel.chat != null }
        profile.viewBinding.buttonNine.performClick()
        val history = AppJourney.next(se.elvivel.android.ui.attachmenthistory.AttachmentHistoryActivity::class.java)
        // The first tab, all kinds: the picture; the sticker has no row there.
        val all = { history.supportFragmentManager.fragments.filterIsInstance<se.elvivel.android.ui.attachmenthistory.MediaAttachmentFragment>()
            .firstOrNull { it.requireArguments().getInt("attachment_history_tab_id") == 0 && it.view != null } }
        AppJourney.waitUntil { all()?.viewBinding?.recyclerView?.adapter?.itemCount == 1 }
        // The last tab lists links, and says so.
        assertEquals("Links", history.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabs).getTabAt(4)!!.text.toString())
        AppJourney.draw(history, "chat-22-shared-media")
    }

    @Test fun aFavouriteIsMarkedAndListedInSavedMessages() {
        carl.send(trip, "Wifi code 4711")
        AppJourney.goOnline() // the star comes back to the app over the websocket
        val main = AppJourney.startApp()
        val chat = openChat(main, "Trip")
        AppJourney.waitUntil { shownMessages(chat).contains("Wifi code 4711") }
        longPress(chat, "Wifi code 4711")
        tapMenu(chat, R.id.menu_add_to_favorite)
        // Ann's starred list is read through a user object built here for her account, as this
        // class keeps no Ann field.
        AppJourney.waitUntil(10_000) { StandInUser(server, AppJourney.ME, "Ann").call("GET", "/v2/me/starred").toString().contains("Wifi code 4711") }
        fun heart() = ChatTestSupport.row(chat.viewBinding.listMessages, "Wifi code 4711")?.findViewById<android.view.View>(R.id.message_favorite_icon)
        AppJourney.waitUntil { heart()?.isShown == true }
        chat.finish()

        // Saved messages are reached from the main menu entry whose text is account_groups, which
        // must open FavoritesListActivity.
        val saved = ChatTestSupport.openFromMenu(main, main.getString(R.string.account_groups), se.elvivel.android.ui.favorite.FavoritesListActivity::class.java)
        AppJourney.waitUntil { ChatTestSupport.texts(saved.window.decorView).contains("Wifi code 4711") }
        AppJourney.draw(saved, "chat-14-saved-messages")
    }

    @Test fun aReminderIsSetAndListed() {
        carl.send(trip, "Call the cabin owner")
        // The user has allowed exact alarms (the app asks for it in the system settings first).
        org.robolectric.shadows.ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val main = AppJourney.startApp()
        val chat = openChat(main, "Trip")
        AppJourney.waitUntil { shownMessages(chat).contains("Call the cabin owner") }
        longPress(chat, "Call the cabin owner")
        tapMenu(chat, R.id.menu_reminder_add)
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // The dialog's first entry is picked. The bell on the row and the row in the reminders
        // list show the reminder was set.
        dialog.listView.performItemClick(null, 0, 0)
        AppJourney.idle()
        fun bell() = ChatTestSupport.row(chat.viewBinding.listMessages, "Call the cabin owner")?.findViewById<android.view.View>(R.id.message_reminder_icon)
        AppJourney.waitUntil { bell()?.isShown == true }
        chat.finish()

        val reminders = ChatTestSupport.openFromMenu(main, main.getString(R.string.app_settings_reminders), se.elvivel.android.ui.reminder.RemindersActivity::class.java)
        AppJourney.waitUntil { ChatTestSupport.texts(reminders.window.decorView).contains("Call the cabin owner") }
        AppJourney.draw(reminders, "chat-15-reminders")
    }

    @Test fun aReportedMessageGoesToTheServerAndLeavesTheChat() {
        carl.send(trip, "Buy my pills")
        carl.send(trip, "See you")
        val chat = openChat(AppJourney.startApp(), "Trip")
        AppJourney.waitUntil { shownMessages(chat).contains("Buy my pills") }
        longPress(chat, "Buy my pills")
        tapMenu(chat, R.id.menu_report_message)
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        ChatTestSupport.drawView(dialog.window!!.decorView, "chat-16-report")
        // The OK button carries the report title. After it, the report names Carl's user_id on the
        // server, the message leaves Ann's chat with only "See you" left, and a toast explains the
        // removal.
        assertEquals(chat.getString(R.string.report_title), dialog.findViewById<android.widget.TextView>(R.id.ok).text.toString())
        dialog.findViewById<android.view.View>(R.id.ok).performClick()
        AppJourney.waitUntil(10_000) { server.reports().contains("\"user_id\":${carl.id}") }
        AppJourney.waitUntil { shownMessages(chat) == listOf("See you") }
        assertEquals(chat.getString(R.string.delete_message_report_info), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }

    @Test fun theBannerOfMembersNotYetJoinedClosesWithItsIcon() {
        val chat = standIn.openTripWith("Welcome")
        val banner = chat.viewBinding.warning
        AppJourney.waitUntil { banner.root.isShown }
        // The banner text carries the count of members not yet joined, 1 here. A width above zero
        // shows the close icon was laid out and can be tapped.
        assertEquals("Your messages wait for 1 members who have not joined yet", banner.stickyWarning.text.toString())
        assertTrue(banner.closeIcon.isShown && banner.closeIcon.width > 0)
        AppJourney.draw(chat, "chat-21-banner")
        banner.closeIcon.performClick()
        AppJourney.idle()
        assertTrue(!banner.root.isShown)
    }

    @Test fun deleteForMeHidesAMessageAndDeleteForEverybodyRemovesOnesOwn() {
        val carlAndMe = carl.chatWith()
        carl.send(carlAndMe, "Typo mesage")
        val chat = openChat(AppJourney.startApp(), "Carl")
        AppJourney.waitUntil { shownMessages(chat).contains("Typo mesage") }
        send(chat, carl, carlAndMe, "Wrong chat, sorry")

        // Another's message in a one-to-one chat: only "for me" is offered; it goes from my chat, Carl keeps it.
        longPress(chat, "Typo mesage")
        tapMenu(chat, R.id.menu_delete)
        var dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // Another member's message in a one-to-one chat shows no neutral button. The positive one
        // removes it from Ann's list only, so the server still holds both messages.
        assertTrue(!dialog.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).isShown)
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        AppJourney.waitUntil { !shownMessages(chat).contains("Typo mesage") }
        assertEquals(2, serverMessages(carl, carlAndMe).size)

        // One's own: "for everybody" removes it on the server too.
        longPress(chat, "Wrong chat, sorry")
        tapMenu(chat, R.id.menu_delete)
        dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        ChatTestSupport.drawView(dialog.window!!.decorView, "chat-17-delete")
        // For Ann's own message the neutral button is present, and it removes the message on the
        // server as well as from the list.
        dialog.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick()
        AppJourney.waitUntil(10_000) { serverMessages(carl, carlAndMe).none { it.optString("message") == "Wrong chat, sorry" } }
        AppJourney.waitUntil { !shownMessages(chat).contains("Wrong chat, sorry") }
    }

    @Test fun oneTypesKeyByKeyWithoutSendingAndTheOtherSidesTypingShowsUnderTheChatsName() {
        val carlAndMe = carl.chatWith()
        carl.send(carlAndMe, "Hi Ann")
        AppJourney.goOnline()
        val chat = openChat(AppJourney.startApp(), "Carl")
        AppJourney.waitUntil { shownMessages(chat).contains("Hi Ann") && ChatTestSupport.socketConnected() }
        "Hey".forEach { type(chat, it.toString()) } // each key refreshes the chat's presences; none sends
        assertEquals("Hey", chat.viewBinding.inputMessage.viewBinding.newMessage.text.toString())
        assertEquals(listOf("Hi Ann"), shownMessages(chat))
        // Three keys typed, yet the list and the server still hold only Carl's one message.
        assertEquals(1, serverMessages(carl, carlAndMe).size)

        // Sends Carl's typing signal for the chat. The subtitle under the chat's name must then
        // read that he is typing.
        ChatTestSupport.typeAs(server, carl, carlAndMe)
        AppJourney.waitUntil { chat.viewActionbarSubtitle.isShown && chat.viewActionbarSubtitle.text.toString() == "Carl is typing…" }
        AppJourney.draw(chat, "chat-18-typing")
    }

    @Test fun aDraftIsKeptWhenLeavingTheChatAndTheInboxRowShowsIt() {
        carl.send(trip, "Plans?")
        val main = AppJourney.startApp()
        val screen = ChatTestSupport.openChatScreen(main, "Trip")
        AppJourney.waitUntil { shownMessages(screen.get()).contains("Plans?") }
        type(screen.get(), "Let me think")
        screen.get().onBackPressed() // the user leaves the chat
        screen.pause().stop().destroy()

        // The row shows the inbox's heads-up label, a colon and the draft, with no space between.
        val draft = "${main.getString(R.string.inbox_messages_heads_up)}:Let me think"
        AppJourney.waitUntil { ChatTestSupport.texts(ChatTestSupport.row(main.window.decorView, "Trip")!!).contains(draft) }
        AppJourney.draw(main, "chat-19-draft-in-inbox")
        val again = ChatTestSupport.openChatScreen(main, "Trip")
        val input = again.get().viewBinding.inputMessage.viewBinding
        AppJourney.waitUntil { input.newMessage.text.toString() == "Let me think" }
        // The draft never went out: the server still holds only Carl's message.
        assertEquals(1, serverMessages(carl, trip).size)

        // Sent, the draft is gone: the row no longer shows it, and the chat opens with an empty input.
        send(again.get(), carl, trip)
        again.get().onBackPressed()
        again.pause().stop().destroy()
        AppJourney.waitUntil { !ChatTestSupport.texts(ChatTestSupport.row(main.window.decorView, "Trip")!!).contains(draft) }
        val last = openChat(main, "Trip")
        AppJourney.waitUntil { shownMessages(last).contains("Let me think") }
        // A chat opened after the send starts with an empty input, showing the draft was dropped.
        assertEquals("", last.viewBinding.inputMessage.viewBinding.newMessage.text.toString())
    }
}
