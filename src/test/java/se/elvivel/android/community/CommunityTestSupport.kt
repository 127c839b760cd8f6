package se.elvivel.android.community

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import se.elvivel.android.AppJourney
import se.elvivel.android.R
import se.elvivel.android.StandInUser
import se.elvivel.android.ui.chatview.ChatViewActivity
import se.elvivel.android.ui.community.channelpage.ChannelPageActivity
import se.elvivel.android.ui.community.page.CommunityPageActivity

/** A community created by [owner] on the stand-in (interests are the stand-in's interest ids); gives its id. */
fun StandInUser.community(name: String, description: String, vararg interests: String): String =
    callJson("POST", "/v1/communities", JSONObject().put("name", name).put("description", description)
        .put("interests", JSONArray(interests.toList()))).getJSONObject("community").getString("id")

fun StandInUser.join(communityId: String) = callJson("POST", "/v1/communities/$communityId/join", JSONObject())

/** Every text shown under [root], in reading order (visible views only). */
fun texts(root: View): List<String> {
    val out = ArrayList<String>()
    fun walk(v: View) {
        if (v.visibility != View.VISIBLE) return
        if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(root)
    return out
}

fun texts(activity: Activity) = texts(activity.window.decorView)

/** The first visible view under [root] showing exactly [text]. */
fun viewWithText(root: View, text: String): View? {
    if (root.visibility != View.VISIBLE) return null
    if (root is TextView && root.text.toString() == text) return root
    if (root is ViewGroup) for (i in 0 until root.childCount) viewWithText(root.getChildAt(i), text)?.let { return it }
    return null
}

/** Runs the main looper for [ms] while the app's threads and the stand-in work. */
fun settle(ms: Long) {
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) { se.elvivel.android.AppJourney.idle(); Thread.sleep(50) }
}

/** Taps the view that shows [text], or the nearest one around it that takes taps (a list row). */
fun tapRow(root: View, text: String) {
    if (viewWithText(root, text) == null) scrollTo(root, text)
    var v: View = checkNotNull(viewWithText(root, text)) { "no view shows $text in ${texts(root)}" }
    while (!v.hasOnClickListeners()) v = v.parent as View
    v.performClick()
}

fun dump(v: View, depth: Int = 0): String {
    val loc = IntArray(2).also { v.getLocationInWindow(it) }
    val id = if (v.id > 0) try { v.resources.getResourceEntryName(v.id) } catch (e: Exception) { "?" } else ""
    val sb = StringBuilder("  ".repeat(depth) + "${v.javaClass.simpleName} $id vis=${v.visibility} at=${loc[0]},${loc[1]} size=${v.width}x${v.height}" + (if (v is TextView) " '${v.text}'" else "") + "\n")
    if (v is ViewGroup) for (i in 0 until v.childCount) sb.append(dump(v.getChildAt(i), depth + 1))
    return sb.toString()
}

/** Runs the main looper's clock forward by [ms] (debounced inputs, delayed posts). */
fun advance(ms: Long) = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms))

/** The last dialog shown, as a window to read and tap. */
fun lastDialog(): android.app.Dialog = checkNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog()) { "no dialog" }

/** Hands the result a finished screen set back to the screen that started it. */
fun returnResult(from: Activity, to: Activity) {
    val shadow = org.robolectric.Shadows.shadowOf(from)
    org.robolectric.Shadows.shadowOf(to).receiveResult(from.intent, shadow.resultCode, shadow.resultIntent)
}

/** Waits until [activity] shows [text]; a timeout names what it shows instead. */
fun waitForText(activity: Activity, text: String, timeoutMs: Long = 20_000) {
    try {
        se.elvivel.android.AppJourney.waitUntil(timeoutMs) { texts(activity).contains(text) }
    } catch (e: AssertionError) {
        throw AssertionError("\"$text\" not shown; ${activity.javaClass.simpleName} shows ${texts(activity)}\n" + dump(activity.window.decorView))
    }
}

/** Scrolls the lists under [root] row by row until one shows [text]. */
fun scrollTo(root: View, text: String) {
    val lists = ArrayList<androidx.recyclerview.widget.RecyclerView>()
    fun walk(v: View) { if (v is androidx.recyclerview.widget.RecyclerView) lists.add(v); if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }
    walk(root)
    for (list in lists) for (i in 0 until (list.adapter?.itemCount ?: 0)) {
        list.scrollToPosition(i)
        se.elvivel.android.AppJourney.idle()
        if (viewWithText(root, text) != null) return
    }
}

/** A device app that takes shared text, so the app's share sheet opens. */
fun installShareTarget() {
    val component = android.content.ComponentName("com.example.share", "com.example.share.Share")
    val pm = org.robolectric.Shadows.shadowOf(se.elvivel.android.AppJourney.app.packageManager)
    pm.addActivityIfNotPresent(component)
    pm.addIntentFilterForActivity(component, android.content.IntentFilter(android.content.Intent.ACTION_SEND).apply { addDataType("text/plain"); addCategory(android.content.Intent.CATEGORY_DEFAULT) })
}

/** The text the last share sheet carried. */
fun sharedText(): String? {
    val chooser = org.robolectric.Shadows.shadowOf(se.elvivel.android.AppJourney.app).nextStartedActivity ?: return null
    val inner = chooser.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT) ?: chooser
    return inner.getStringExtra(android.content.Intent.EXTRA_TEXT)
}

/** Posts [text] to the channel (a stand-in channel id or stid) as this user; gives the post's id. */
fun StandInUser.post(channel: String, text: String): Long =
    callJson("POST", "/v1/channels/$channel/posts", JSONObject().put("text", text)).getJSONObject("post").getLong("id")

/** The community's announcements channel stid. */
fun StandInUser.announcements(communityId: String): String =
    call("GET", "/v1/communities/$communityId").getJSONObject("community").getString("announcements_channel_stid")

/** Enters the competition as [name] and hands in an essay file, as the app's upload then add_submission do. */
fun enterCompetition(server: stubs.server.StubServer, phone: String, nick: String, competitionId: String, name: String) {
    val token = server.loginToken(phone, nick)
    val http = okhttp3.OkHttpClient()
    fun send(path: String, body: okhttp3.RequestBody): JSONObject =
        http.newCall(okhttp3.Request.Builder().url(server.baseUrl() + path).header("Auth-Token", token).post(body).build()).execute().use {
            val text = it.body!!.string()
            check(it.isSuccessful) { "$path -> ${it.code} $text" }
            JSONObject(text)
        }
    val json = "application/json".toMediaType()
    send("/v1/competitions/$competitionId/join", JSONObject().put("competitor_name", name).toString().toRequestBody(json))
    val file = okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
        .addFormDataPart("file", "essay.txt", "My essay by $name".toRequestBody("text/plain".toMediaType())).build()
    val fileId = send("/v1/competitions/$competitionId/upload", file).getJSONObject("file").getString("id")
    send("/v1/competitions/$competitionId/add_submission", JSONObject().put("submission_file_id", fileId).toString().toRequestBody(json))
}

/** From the main screen: the community space, "Chess Club"'s page, its Channels tab listing "Openings". */
fun channelsTab(): CommunityPageActivity {
    val main = AppJourney.startApp()
    shadowOf(main).clickMenuItem(R.id.joinCommunityMenuButton)
    AppJourney.waitUntil { texts(main).contains("We play chess") }
    tapRow(main.window.decorView, "We play chess")
    val page = AppJourney.next(CommunityPageActivity::class.java)
    waitForText(page, "Chess Club")
    page.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabs).getTabAt(1)!!.select()
    waitForText(page, "Openings")
    return page
}

/** The Channels tab's "Openings", a channel Ann is a member of: its chat, titled "#Openings". */
fun openingsChat(): ChatViewActivity {
    tapRow(channelsTab().window.decorView, "Openings")
    AppJourney.waitUntil { shadowOf(AppJourney.app).peekNextStartedActivity() != null }
    return AppJourney.next(ChatViewActivity::class.java).also { chat -> AppJourney.waitUntil { texts(chat).contains("#Openings") } }
}

/** The channel chat's title opens the channel's page. */
fun channelPage(chat: ChatViewActivity): ChannelPageActivity {
    chat.findViewById<View>(R.id.actionbar_title_container).performClick()
    AppJourney.waitUntil { shadowOf(AppJourney.app).peekNextStartedActivity() != null }
    return AppJourney.next(ChannelPageActivity::class.java)
}
