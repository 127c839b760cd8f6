package se.elvivel.android.chatview

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONObject
import se.elvivel.android.AppJourney
import se.elvivel.android.StandInUser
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

    /** The chat's messages as the stand-in keeps them (JSON objects, oldest first), read by [user]. */
    fun serverMessages(user: StandInUser, chatId: Long): List<JSONObject> {
        val list = user.call("GET", "/v2/conversations/$chatId/messages").getJSONArray("messages")
        return (0 until list.length()).map { list.getJSONObject(it) }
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

    /** The message texts the chat's list shows now. */
    fun shownMessages(chat: ChatViewActivity): List<String> {
        val list = chat.viewBinding.listMessages
        return (0 until list.childCount).flatMap { i -> views(list.getChildAt(i)) }
            .filter { it.id == se.elvivel.android.R.id.text_message && it.isShown }.map { (it as TextView).text.toString() }
    }
}
