/*
 * Checks that FCM data messages carrying a "marketing" JSON payload are stored as chats and listed
 * in the inbox. push builds the payload and hands it to one lazily created FCMService that all
 * pushes of the test share. It then waits until that service's coroutine Job has no running
 * children, so each push is handled before the next one starts. storedChats reads the count
 * straight from OneSignalDb through Koin. After that, the test starts the app and polls the
 * conversation list's texts for each channel's localized name.
 */
package se.elvivel.android.marketing

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import se.elvivel.android.AppJourney
import se.elvivel.android.R
import se.elvivel.android.StandInRule
import se.elvivel.android.communication.notifications.fcm.FCMService
import se.elvivel.android.db.onesignal.OneSignalDb

/** Marketing pushes (FCM "marketing" payloads) become marketing chats in the inbox. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class MarketingChatsTest {
    @get:Rule val standIn = StandInRule()
    private val server get() = standIn.server

    /** A push from the marketing tool, as Firebase hands it to the app's messaging service. */
    private fun push(type: String?, id: String, text: String) {
        // Builds {"message":{id, message, notification:{title, body}}} and adds
        // "channel":{"type":...} only when type is non-null; the third push leaves the channel
        // out.
        val marketing = JSONObject()
            .put("message", JSONObject().put("id", id).put("message", text)
                .put("notification", JSONObject().put("title", "News").put("body", text)))
        type?.let { marketing.put("channel", JSONObject().put("type", it)) }
        // The whole payload travels as one string under the "marketing" data key of the
        // RemoteMessage bundle.
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("marketing", marketing.toString()) }))
        // Firebase hands pushes over one at a time; each is handled on the service's own coroutines.
        AppJourney.waitUntil { service.coroutineContext[Job]!!.children.none() }
    }

    /**
     * Lazy, so the service is built on the first push, inside the test body after the rule has
     * run; every push then reaches this one instance, whose Job the wait in push watches.
     */
    private val service by lazy { Robolectric.buildService(FCMService::class.java).create().get() }

    /**
     * runBlocking takes the chats flow's first emission, which is the current list, and returns
     * its size.
     */
    private fun storedChats(): Int = runBlocking {
        KoinJavaComponent.get<OneSignalDb>(OneSignalDb::class.java).oneSignalDao().observeAllChats().first().size
    }

    @Test
    fun marketingPushesShowTheirChatsInTheInbox() {
        push("promos", "m1", "Half price today")
        push("tips", "m2", "Try the stickers")
        // A push that names no chat is not kept.
        push(null, "m3", "Lost")
        // Two pushes named a channel and one did not, so exactly two chats are expected.
        assertEquals(2, storedChats())

        val main = AppJourney.startApp()
        // Collects the text of every TextView in the inbox's laid-out rows; a missing list gives
        // an empty list, so waitUntil keeps polling.
        fun titles() = main.findViewById<RecyclerView>(R.id.list_conversation)
            ?.let { inbox -> (0 until inbox.childCount).flatMap { texts(inbox.getChildAt(it)) } }.orEmpty()
        // The inbox titles come from these string resources for each channel type, not from the
        // push's text.
        val promos = main.getString(R.string.marketing_chat_name_promos)
        val tips = main.getString(R.string.marketing_chat_name_tips)
        try {
            AppJourney.waitUntil { promos in titles() && tips in titles() }
        } finally {
            // Drawing inside finally saves the inbox picture even when the wait times out.
            AppJourney.draw(main, "marketing-01-Inbox")
        }
        assertTrue("Lost" !in titles())
    }
}

/** Every text shown in [v]'s tree. */
private fun texts(v: android.view.View): List<String> = when (v) {
    is TextView -> listOf(v.text.toString())
    is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else -> emptyList()
}
