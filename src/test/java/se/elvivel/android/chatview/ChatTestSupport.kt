package se.elvivel.android.chatview

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONObject
import se.elvivel.android.AppJourney
import se.elvivel.android.StandInRule
import se.elvivel.android.StandInUser
import stubs.server.StubServer
import se.elvivel.android.ui.chatview.ChatViewActivity

/** The chat screen's way in for the chat tests: the inbox row a user taps, and the views read on the screen. */
object ChatTestSupport {
    /** All views under [root] (depth first). */
    fun views(root: View): List<View> =
        if (root is ViewGroup) listOf(root) + (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else listOf(root)

    fun texts(root: View): List<String> = views(root).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }

    /** The list row (the RecyclerView's child) that holds a text view showing [text]. */
    fun row(root: View, text: String): View? {
        val label = views(root).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == text } ?: return null
        var v: View = label
        while (v.parent !is RecyclerView) v = v.parent as? View ?: return null
        return v
    }

    /** Waits for the inbox row named [name], taps it, and builds the chat screen it starts. */
    fun openChat(activity: Activity, name: String): ChatViewActivity {
        AppJourney.waitUntil { row(activity.window.decorView, name) != null }
        row(activity.window.decorView, name)!!.performClick()
        return AppJourney.next(ChatViewActivity::class.java)
    }

    /** As [openChat], keeping the screen's controller, so a test can take the screen through its end (leaving it). */
    fun openChatScreen(activity: Activity, name: String): org.robolectric.android.controller.ActivityController<ChatViewActivity> {
        AppJourney.waitUntil { row(activity.window.decorView, name) != null }
        row(activity.window.decorView, name)!!.performClick()
        AppJourney.idle()
        val intent = org.robolectric.Shadows.shadowOf(AppJourney.app).nextStartedActivity
        return org.robolectric.Robolectric.buildActivity(ChatViewActivity::class.java, intent).setup().also { AppJourney.idle() }
    }

    /** The chat's messages as the stand-in keeps them (JSON objects, oldest first), read by [user]. */
    fun serverMessages(user: StandInUser, chatId: Long): List<JSONObject> {
        val list = user.call("GET", "/v2/conversations/$chatId/messages").getJSONArray("messages")
        return (0 until list.length()).map { list.getJSONObject(it) }
    }

    /** The chat tests' stand-in: Ann logged in, and Carl's group "Trip" with Ann and Dora. */
    fun tripRule() = StandInRule(quiet = true) { trip = carl.group("Trip", mapOf(AppJourney.ME to "Ann", "+46702222222" to "Dora")) }

    /** Carl sends [text] to Trip; the app starts, Trip opens from the inbox, and its chat shows [text]. */
    fun StandInRule.openTripWith(text: String): ChatViewActivity {
        carl.send(trip, text)
        return openChat(AppJourney.startApp(), "Trip").also { chat -> AppJourney.waitUntil { shownMessages(chat).contains(text) } }
    }

    /** Taps send (after typing [text], if given) and waits until the stand-in holds one message more in [chatId]; gives it. */
    fun send(chat: ChatViewActivity, user: StandInUser, chatId: Long, text: String? = null): JSONObject {
        val before = serverMessages(user, chatId).size
        text?.let { type(chat, it) }
        chat.viewBinding.inputMessage.viewBinding.sendButton.performClick()
        AppJourney.waitUntil { serverMessages(user, chatId).size == before + 1 }
        return serverMessages(user, chatId).last()
    }

    /** Types [text] into the chat's input box, as a keyboard does (at the cursor). */
    fun type(chat: ChatViewActivity, text: String) {
        chat.viewBinding.inputMessage.viewBinding.newMessage.append(text)
        AppJourney.idle()
    }

    /** Long-presses the message row showing [text]: it selects the message and opens the action mode. */
    fun longPress(chat: ChatViewActivity, text: String) {
        checkNotNull(row(chat.viewBinding.listMessages, text)) { "no row shows $text" }.performLongClick()
        AppJourney.idle()
    }

    /** Taps the action mode's menu entry [id] (its action bar button, or the entry in its overflow menu). */
    fun tapMenu(chat: ChatViewActivity, id: Int) {
        val mode = checkNotNull(chat.actionMode) { "no action mode" }
        val item = mode.menu.findItem(id)
        check(item.isVisible) { "${item.title} is not offered" }
        chat.window.decorView.findViewById<View>(id)?.takeIf { it.isShown }?.performClick()
            ?: mode.menu.performIdentifierAction(id, 0)
        AppJourney.idle()
    }

    /** Draws a dialog's (or any window's) [root] view to target/screens/[name].png. */
    fun drawView(root: View, name: String) {
        AppJourney.idle()
        val bitmap = android.graphics.Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), android.graphics.Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(bitmap))
        java.io.File("target/screens").apply { mkdirs() }.resolve("$name.png").outputStream().use {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
        }
    }

    /** From the main screen's menu tab, taps the app settings row [title] and builds the screen it starts. */
    fun <A : Activity> openFromMenu(main: Activity, title: String, type: Class<A>): A {
        main.findViewById<View>(se.elvivel.android.R.id.navigation_menu).performClick()
        AppJourney.waitUntil {
            // The settings list scrolls down to the row, as a user does.
            views(main.window.decorView).filterIsInstance<RecyclerView>().filter { it.isShown }.forEach { it.scrollBy(0, 200) }
            row(main.window.decorView, title) != null
        }
        var target: View = views(main.window.decorView).filterIsInstance<TextView>().first { it.isShown && it.text.toString() == title }
        while (!target.hasOnClickListeners()) target = target.parent as View
        target.performClick()
        return AppJourney.next(type)
    }

    /** [user]'s app types in [chatId]: it says so on its own websocket, as a client of the stand-in does. */
    fun typeAs(server: StubServer, user: StandInUser, chatId: Long) {
        val opened = java.util.concurrent.CountDownLatch(1)
        val socket = okhttp3.OkHttpClient().newWebSocket(
            okhttp3.Request.Builder().url(server.wsUrl() + "app/1/7").header("Auth-Token", server.loginToken(user.phone, user.nickname)).build(),
            object : okhttp3.WebSocketListener() {
                override fun onOpen(webSocket: okhttp3.WebSocket, response: okhttp3.Response) = opened.countDown()
            })
        opened.await(5, java.util.concurrent.TimeUnit.SECONDS)
        socket.send("""{"action":"typing","data":{"conversation_id":$chatId}}""")
        socket.close(1000, null)
    }

    /** Whether the app's websocket is open (the stand-in hands presences only to open sockets). */
    fun socketConnected() = org.koin.java.KoinJavaComponent.get<se.elvivel.android.communication.WssClient>(
        se.elvivel.android.communication.WssClient::class.java).statusFlow.value == se.elvivel.android.communication.WssStatus.CONNECTED

    /** The message texts the chat's list shows now. */
    fun shownMessages(chat: ChatViewActivity): List<String> {
        val list = chat.viewBinding.listMessages
        return (0 until list.childCount).flatMap { i -> views(list.getChildAt(i)) }
            .filter { it.id == se.elvivel.android.R.id.text_message && it.isShown }.map { (it as TextView).text.toString() }
    }
}
