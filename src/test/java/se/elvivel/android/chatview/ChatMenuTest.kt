/*
 * Exercises the chat screen's menus end to end under Robolectric: the action mode a long-pressed
 * message opens, the toolbar, and the image viewer's menu. Each test builds messages on the test
 * server through Carl or other users, then opens the app from its start into a chat through the
 * ChatTestSupport helpers. It picks an entry and checks the effect where it lands: a started
 * activity, a toast, an icon on a message row, or the server's state read back over REST. offered
 * lists the visible action-mode titles, while openCarlsImage and selectCarlsImage prepare a
 * received image for the image tests.
 */
package se.elvivel.android.chatview

import android.view.View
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
import se.elvivel.android.chatview.ChatTestSupport.longPress
import se.elvivel.android.chatview.ChatTestSupport.openChat
import se.elvivel.android.chatview.ChatTestSupport.openTripWith
import se.elvivel.android.chatview.ChatTestSupport.send
import se.elvivel.android.chatview.ChatTestSupport.shownMessages
import se.elvivel.android.chatview.ChatTestSupport.tapMenu
import se.elvivel.android.chatview.ChatTestSupport.texts
import se.elvivel.android.ui.chatview.dlrview.DlrActivity
import se.elvivel.android.ui.chatview.readmode.ReadModeActivity

/** The chat screen's menu entries (the selection's action mode and the toolbar), each from the app's start. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatMenuTest {
    /**
     * The getters read server, Carl and Trip from the shared rule on each use instead of keeping
     * copies.
     */
    @get:Rule val standIn = ChatTestSupport.tripRule()
    private val server get() = standIn.server
    private val carl get() = standIn.carl
    private val trip get() = standIn.trip

    /** Taps the toolbar button [id] of [activity] (an action shown on the bar). */
    private fun tapBar(activity: android.app.Activity, id: Int) {
        // findViewById gives null if the id is not on the bar, in which case the click throws.
        activity.window.decorView.findViewById<View>(id).performClick()
        AppJourney.idle()
    }

    @Test fun readModeShowsTheMessageLargeAndItsFontGrows() {
        carl.send(trip, "The long plan: bus at 8, boat at 10, lunch on the island")
        val chat = standIn.openTripWith("Short one")
        // The long press selects the message so the action mode's read-mode entry can be tapped.
        // The read screen must then show the text and its sender.
        longPress(chat, "The long plan: bus at 8, boat at 10, lunch on the island")
        tapMenu(chat, R.id.menu_readmode)
        val read = AppJourney.next(ReadModeActivity::class.java)
        val page = read.window.decorView
        AppJourney.waitUntil { texts(page).containsAll(listOf("The long plan: bus at 8, boat at 10, lunch on the island", "Carl")) }
        val title = page.findViewById<android.widget.TextView>(R.id.title_view)
        // The size before any tap is kept so the minus tap can be checked to return exactly to it,
        // not just to shrink.
        val before = title.textSize
        AppJourney.draw(read, "chat-menu-01-readmode")
        tapBar(read, R.id.fontPlus)
        AppJourney.waitUntil { title.textSize > before }
        tapBar(read, R.id.fontMinus)
        AppJourney.waitUntil { title.textSize == before }
    }

    @Test fun theDeliveryReportListsEachRecipientsStatus() {
        // A one-to-one chat, so the report below has exactly two rows, Ann and Carl.
        val chatId = carl.chatWith()
        carl.send(chatId, "Hi Ann")
        AppJourney.goOnline()
        val chat = openChat(AppJourney.startApp(), "Carl")
        AppJourney.waitUntil { shownMessages(chat).contains("Hi Ann") }
        val sent = send(chat, carl, chatId, "Lunch at one?").getLong("id")
        // Carl marks Ann's message read on the server. The report opens only after the read tick
        // shows, so Carl's row is past the earlier states by then.
        carl.call("POST", "/v1/conversations/$chatId/messages/$sent", mapOf("read" to "1"))
        AppJourney.waitUntil { ChatTestSupport.row(chat.viewBinding.listMessages, "Lunch at one?")
            ?.findViewById<View>(R.id.message_dlr_tickmark)?.tag == R.drawable.ic_dlr_tick_read }

        longPress(chat, "Lunch at one?")
        tapMenu(chat, R.id.menu_delivery_status)
        val report = AppJourney.next(DlrActivity::class.java)
        val list = report.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view)
        AppJourney.waitUntil { list.childCount == 2 }
        val rows = (0 until list.childCount).map { texts(list.getChildAt(it)) }
        // The first text of each row is the name, with Ann first and marked as you. The second
        // text is the status: Ann's "Sent (" and Carl's "Read ".
        assertEquals(listOf("Ann (you)", "Carl"), rows.map { it[0] })
        assertTrue(rows.toString(), rows[0][1].startsWith("Sent (") && rows[1][1].startsWith("Read "))
        AppJourney.draw(report, "chat-menu-02-dlr")
        assertEquals(listOf("Delivery status"), texts(report.findViewById(R.id.material_toolbar)))
        // Carl's message: his row is the one that sent it.
        longPress(chat, "Hi Ann")
        tapMenu(chat, R.id.menu_delivery_status)
        val his = AppJourney.next(DlrActivity::class.java).findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view)
        AppJourney.waitUntil { his.childCount == 2 }
        // For Carl's own message, the second row, his, reports it as sent.
        assertTrue(texts(his.getChildAt(1)).toString(), texts(his.getChildAt(1))[1].startsWith("Sent ("))
    }

    @Test fun aLinkInAMessageShowsThePreviewOfItsPage() {
        // A web page with its preview tags, as a site serves it.
        val site = com.sun.net.httpserver.HttpServer.create(java.net.InetSocketAddress("localhost", 0), 0)
        // Only /cabin has a handler. A request for /gone matches no context, so this server
        // answers it with 404 and there is no page to preview.
        site.createContext("/cabin") { exchange ->
            val page = """<html><head><meta property="og:title" content="Lake Cabin"/>
                <meta property="og:description" content="Four beds by the water"/></head><body>Cabin</body></html>""".toByteArray()
            // The length sent is the page's byte count.
            exchange.sendResponseHeaders(200, page.size.toLong())
            exchange.responseBody.use { it.write(page) }
        }
        site.start()
        try {
            val chatId = carl.chatWith()
            val link = "Booked it: http://localhost:${site.address.port}/cabin"
            val gone = "Old one: http://localhost:${site.address.port}/gone"
            carl.send(chatId, link)
            carl.send(chatId, gone)
            val chat = openChat(AppJourney.startApp(), "Carl")
            AppJourney.waitUntil { shownMessages(chat).containsAll(listOf(link, gone)) }
            val preview = ChatTestSupport.row(chat.viewBinding.listMessages, link)!!
            assertTrue(texts(preview).toString(), texts(preview).containsAll(listOf("Lake Cabin", "Four beds by the water")))
            // A page that can't be had gives no preview: the row is the plain text.
            assertTrue(ChatTestSupport.views(ChatTestSupport.row(chat.viewBinding.listMessages, gone)!!).none { it.id == R.id.url_title && it.isShown })
            AppJourney.draw(chat, "chat-menu-03-link-preview")
        } finally {
            // stop(0) in finally shuts the server without waiting, even when an assertion failed,
            // so it does not outlive the test.
            site.stop(0)
        }
    }

    /** The titles of the entries the selection's action mode offers now. */
    private fun offered(chat: se.elvivel.android.ui.chatview.ChatViewActivity): List<String> {
        // actionMode is set only while a message is selected, so callers long-press first. Hidden
        // items are dropped so that only what the user sees is compared.
        val menu = chat.actionMode!!.menu
        return (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { it.title.toString() }
    }

    @Test fun theSelectionMenuOffersTheEntriesOfTheMessageKind() {
        val chat = standIn.openTripWith("Carl's plan")
        send(chat, carl, trip, "My plan")
        // Waits until Ann's own message shows the sent tick before anything is selected, so its
        // menu is read in the sent state.
        AppJourney.waitUntil { ChatTestSupport.row(chat.viewBinding.listMessages, "My plan")
            ?.findViewById<View>(R.id.message_dlr_tickmark)?.tag == R.drawable.ic_dlr_tick_sent }

        longPress(chat, "Carl's plan")
        // Thirteen entries for another member's message in a group. Comparing sorted lists ignores
        // menu order but still catches a missing or extra entry.
        val others = listOf(R.string.menu_add_to_favorite, R.string.menu_copy, R.string.menu_delete, R.string.menu_delivery_status,
            R.string.menu_direct_message, R.string.menu_forward, R.string.menu_pin_message, R.string.menu_readmode, R.string.menu_reminder_add,
            R.string.menu_reply, R.string.menu_report, R.string.menu_report_message, R.string.menu_share).map { chat.getString(it) }
        assertEquals(others.sorted(), offered(chat).sorted())
        chat.actionMode!!.finish()
        AppJourney.idle()
        // One's own message: no direct message to oneself, no report.
        longPress(chat, "My plan")
        // Own message: the same list minus direct message and both report entries.
        assertEquals((others - listOf(R.string.menu_direct_message, R.string.menu_report, R.string.menu_report_message).map { chat.getString(it) }).sorted(), offered(chat).sorted())
    }

    @Test fun aDirectMessageOpensTheOneToOneChatWithTheAuthor() {
        // Ann gets a one-to-one chat with Carl but none with Dora, which is what separates the two
        // cases below.
        carl.chatWith()
        carl.send(trip, "Ask me alone")
        StandInUser(server, "+46702222222", "Dora").send(trip, "Dora here")
        val chat = openChat(AppJourney.startApp(), "Trip")
        AppJourney.waitUntil { shownMessages(chat).containsAll(listOf("Ask me alone", "Dora here")) }
        longPress(chat, "Ask me alone")
        tapMenu(chat, R.id.menu_direct_message)
        // peekNextStartedActivity leaves the intent in place, so the wait is on the launch and
        // next can still take it.
        AppJourney.waitUntil { org.robolectric.Shadows.shadowOf(AppJourney.app).peekNextStartedActivity() != null }
        val direct = AppJourney.next(se.elvivel.android.ui.chatview.ChatViewActivity::class.java)
        AppJourney.waitUntil { texts(direct.window.decorView).contains("Carl") }
        AppJourney.draw(direct, "chat-menu-04-direct")
        // Ann has no chat of her own with Dora: the entry says so.
        longPress(chat, "Dora here")
        tapMenu(chat, R.id.menu_direct_message)
        AppJourney.waitUntil { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == chat.getString(R.string.error_direct_message_not_allowed) }
    }

    @Test fun favouriteAndReminderAreTakenOffAgain() {
        carl.send(trip, "Gate 14")
        AppJourney.goOnline()
        // Exact alarms are allowed first so a reminder can be scheduled.
        org.robolectric.shadows.ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val chat = openChat(AppJourney.startApp(), "Trip")
        AppJourney.waitUntil { shownMessages(chat).contains("Gate 14") }
        // True only when the row and the icon both exist and the icon is shown. A row that is
        // missing or not yet bound counts as unmarked.
        fun mark(id: Int) = ChatTestSupport.row(chat.viewBinding.listMessages, "Gate 14")?.findViewById<View>(id)?.isShown == true
        val ann = StandInUser(server, AppJourney.ME, "Ann")
        longPress(chat, "Gate 14")
        tapMenu(chat, R.id.menu_add_to_favorite)
        AppJourney.waitUntil(10_000) { mark(R.id.message_favorite_icon) }
        longPress(chat, "Gate 14")
        tapMenu(chat, R.id.menu_reminder_add)
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 0, 0)
        AppJourney.waitUntil { mark(R.id.message_reminder_icon) }

        longPress(chat, "Gate 14")
        tapMenu(chat, R.id.menu_remove_from_favorite)
        AppJourney.waitUntil(10_000) { !mark(R.id.message_favorite_icon) }
        // Besides the icon going, the server's starred list must no longer contain the message.
        assertTrue(!ann.call("GET", "/v2/me/starred").toString().contains("Gate 14"))
        longPress(chat, "Gate 14")
        tapMenu(chat, R.id.menu_reminder_remove)
        AppJourney.waitUntil { !mark(R.id.message_reminder_icon) }
    }

    @Test fun reportUserReportsTheSenderAndBlocksWhenAsked() {
        val chat = standIn.openTripWith("Spam spam")
        longPress(chat, "Spam spam")
        tapMenu(chat, R.id.menu_report)
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertTrue(texts(dialog.window!!.decorView).contains(chat.getString(R.string.report_user_title)))
        val block = dialog.findViewById<android.widget.CheckBox>(R.id.block_user)
        assertTrue(block.isShown)
        // Ticking the block box before OK means two effects must follow: a report with Carl's
        // user_id on the server, and Carl's id in Ann's block list.
        block.performClick()
        ChatTestSupport.drawView(dialog.window!!.decorView, "chat-menu-05-report-user")
        dialog.findViewById<View>(R.id.ok).performClick()
        AppJourney.waitUntil(10_000) { server.reports().contains("\"user_id\":${carl.id}") }
        val ann = StandInUser(server, AppJourney.ME, "Ann")
        AppJourney.waitUntil(10_000) { ann.call("GET", "/v1/me/blocked").toString().contains(carl.id.toString()) }
        AppJourney.waitUntil { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == chat.getString(R.string.blocked_user_message) }
    }

    @Test fun theToolbarMutesAndUnmutesTheChat() {
        val chat = standIn.openTripWith("Noisy group")
        val menu = chat.viewBinding.toolbar.toolbarView.menu
        // Visible toolbar item ids. Before muting, mute is shown, while unmute and export are not.
        fun shown() = (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { it.itemId }
        AppJourney.waitUntil { R.id.action_mute_chat in shown() }
        assertTrue(R.id.action_unmute_chat !in shown() && R.id.action_export_chat !in shown())
        // The overflow opens as a popup window, taken as the latest popup for drawing, then closed
        // before the menu is driven directly.
        chat.viewBinding.toolbar.toolbarView.showOverflowMenu()
        AppJourney.idle()
        val overflow = org.robolectric.Shadows.shadowOf(AppJourney.app).latestPopupWindow.contentView.rootView
        AppJourney.waitUntil { texts(overflow).contains(chat.getString(R.string.menu_title_action_mute_chat)) }
        ChatTestSupport.drawView(overflow, "chat-menu-06-toolbar")
        chat.viewBinding.toolbar.toolbarView.hideOverflowMenu()
        val ann = StandInUser(server, AppJourney.ME, "Ann")
        fun muteOnServer() = ann.call("GET", "/v2/conversations/$trip").toString()

        // performIdentifierAction runs the item without the popup. The server's chat JSON must
        // then carry "always", and after unmute "none", with the two entries swapping visibility
        // each time.
        menu.performIdentifierAction(R.id.action_mute_chat, 0)
        AppJourney.waitUntil(10_000) { muteOnServer().contains("\"always\"") }
        AppJourney.waitUntil { R.id.action_unmute_chat in shown() && R.id.action_mute_chat !in shown() }
        menu.performIdentifierAction(R.id.action_unmute_chat, 0)
        AppJourney.waitUntil(10_000) { muteOnServer().contains("\"none\"") }
        AppJourney.waitUntil { R.id.action_mute_chat in shown() }
    }

    /** Carl sends an image to Trip; the chat opens from the inbox and shows it: the chat and the image's view. */
    private fun openCarlsImage(): Pair<se.elvivel.android.ui.chatview.ChatViewActivity, View> {
        se.elvivel.android.attach.AttachTestSupport.sendFile(server, carl, trip, "cabin.jpg", "image/jpeg",
            se.elvivel.android.attach.AttachTestSupport.jpeg(java.awt.Color.ORANGE))
        val chat = openChat(AppJourney.startApp(), "Trip")
        // First shown AttachmentImageView in the message list, or null until the image is bound,
        // which the wait below holds out for.
        fun image() = ChatTestSupport.views(chat.viewBinding.listMessages)
            .firstOrNull { it is se.elvivel.android.ui.chatview.views.AttachmentImageView && it.isShown }
        AppJourney.waitUntil { image() != null }
        return chat to image()!!
    }

    /** Carl's image in Trip, its row long-pressed. */
    private fun selectCarlsImage(): se.elvivel.android.ui.chatview.ChatViewActivity {
        val (chat, image) = openCarlsImage()
        var row: View = image
        // Climbs from the image view to the list's direct child, which is the whole message row,
        // and long-presses that. A view with no RecyclerView above it ends in a failed cast.
        while (row.parent !is androidx.recyclerview.widget.RecyclerView) row = row.parent as View
        row.performLongClick()
        AppJourney.idle()
        return chat
    }

    @Test fun theImageViewersMenuNamesItsEntries() {
        openCarlsImage().second.performClick()
        val viewer = AppJourney.next(se.elvivel.android.imagesviewer.ImagesViewerActivity::class.java)
        AppJourney.waitUntil { texts(viewer.window.decorView).contains("Carl") }
        viewer.findViewById<View>(R.id.menu_button).performClick()
        AppJourney.idle()
        val menu = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        // Each entry shows its name under its icon, not the icon's file as a description.
        val entries = texts(menu.window!!.decorView)
        // The menu must show the names Forward and Share and no text starting with res/, which
        // would be a resource path standing where a name belongs.
        assertTrue(entries.toString(), entries.containsAll(listOf("Forward", "Share")) && entries.none { it.startsWith("res/") })
        ChatTestSupport.drawView(menu.window!!.decorView, "chat-menu-07-image-viewer-menu")
    }

    @Test fun downloadSavesAReceivedImageToTheGallery() {
        val chat = selectCarlsImage()
        // The selection for a received image must offer both download and doodle before either is
        // tapped.
        assertTrue(offered(chat).toString(), offered(chat).containsAll(listOf(chat.getString(R.string.menu_download), chat.getString(R.string.menu_doodle))))
        // Write permission is granted before download, so no permission prompt stands between the
        // tap and the saved toast.
        org.robolectric.Shadows.shadowOf(AppJourney.app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tapMenu(chat, R.id.menu_download)
        AppJourney.waitUntil(10_000) { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == chat.getString(R.string.media_saved) }
    }

    @Test fun doodleOpensTheDrawingOnAReceivedImage() {
        val chat = selectCarlsImage()
        // Grants both the older storage permission and the per-media ones, so the read is allowed
        // whichever one the app checks.
        org.robolectric.Shadows.shadowOf(AppJourney.app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO)
        tapMenu(chat, R.id.menu_doodle)
        AppJourney.waitUntil(10_000) { org.robolectric.Shadows.shadowOf(AppJourney.app).peekNextStartedActivity() != null }
        // The drawing screen starts on the downloaded image (the screen itself is the doodle part's).
        val started = org.robolectric.Shadows.shadowOf(AppJourney.app).nextStartedActivity
        assertEquals(se.mitarix.doodle.ui.activity.DoodleActivity::class.java.name, started.component?.className)
        // The background extra is a Uri to a file on disk. A positive length shows the image was
        // downloaded before the drawing screen was started.
        assertTrue(java.io.File(started.getParcelableExtra<android.net.Uri>("background")!!.path!!).length() > 0)
    }
}
