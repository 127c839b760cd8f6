package se.elvivel.android.attach

import android.view.View
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import java.awt.Color
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import se.elvivel.android.AppJourney
import se.elvivel.android.R
import se.elvivel.android.StandInRule
import se.elvivel.android.StandInUser
import se.elvivel.android.ui.attachmenthistory.AttachmentHistoryActivity
import se.elvivel.android.ui.attachmenthistory.MediaAttachmentFragment
import se.elvivel.android.ui.common.userprofile.UserProfileActivity

/** The shared media of Ann's chat with Carl, from the chat's title through his profile: each tab lists its kind. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AttachmentHistoryTest {
    @get:Rule val standIn = StandInRule(true)
    private val server get() = standIn.server

    @Test fun eachTabListsTheChatsAttachmentsOfItsKind() {
        val carl = StandInUser(server, "+46701111111", "Carl")
        // The id of Carl's one-to-one chat with Ann, to which every send below goes.
        val chatId = carl.chatWith()
        AttachTestSupport.sendFile(server, carl, chatId, "cabin.jpg", "image/jpeg", AttachTestSupport.jpeg(Color.ORANGE))
        AttachTestSupport.sendFile(server, carl, chatId, "lake.jpg", "image/jpeg", AttachTestSupport.jpeg(Color.BLUE))
        AttachTestSupport.sendFile(server, carl, chatId, "lake.mp4", "video/mp4", AttachTestSupport.mp4)
        AttachTestSupport.sendFile(server, carl, chatId, "plan.pdf", "application/pdf", "%PDF-1.4 plan".toByteArray())
        // A text with no attachment, so it must not be counted on any tab.
        carl.send(chatId, "See you at the lake")

        val chat = AttachTestSupport.openChat(AppJourney.startApp(), "Carl")
        // The chat's custom action bar title appears only after the chat loads, so the test waits
        // before tapping it.
        AppJourney.waitUntil { chat.supportActionBar?.customView?.findViewById<View>(R.id.actionbar_title_container) != null }
        chat.supportActionBar!!.customView.findViewById<View>(R.id.actionbar_title_container).performClick()
        val profile = AppJourney.next(UserProfileActivity::class.java)
        // Media opens the chat the profile has loaded.
        AppJourney.waitUntil { profile.viewModel.chat != null }
        AppJourney.draw(profile, "history-01-profile")
        profile.viewBinding.buttonNine.performClick()
        val history = AppJourney.next(AttachmentHistoryActivity::class.java)

        // Finds a tab's page by its "attachment_history_tab_id" argument, taking only a page whose
        // view exists. This treats tab id and tab position as the same number.
        fun page(tab: Int) = history.supportFragmentManager.fragments.filterIsInstance<MediaAttachmentFragment>()
            .firstOrNull { it.requireArguments().getInt("attachment_history_tab_id") == tab && it.view != null }
        val tabs = history.findViewById<TabLayout>(R.id.tabs)
        // Tab position -> the rows it lists: all attachments, the two pictures and the video, the document, no audio, no links.
        val expected = listOf(4, 3, 1, 0, 0)
        for ((position, count) in expected.withIndex()) {
            tabs.getTabAt(position)!!.select()
            AppJourney.waitUntil {
                val shown = page(position) ?: return@waitUntil false
                val rows = shown.viewBinding.recyclerView.adapter!!.itemCount
                // A tab passes when its adapter holds the expected count and loading is over. An
                // empty tab must also show its message view, so zero rows before loading starts
                // does not pass.
                rows == count && (count > 0 || shown.viewBinding.messageView.isShown) && shown.viewBinding.progressBar.visibility != View.VISIBLE
            }
            // Names run history-02 through history-06, after the profile's history-01.
            AppJourney.draw(history, "history-0${position + 2}-tab-$position")
        }
        val files = page(2)!!.viewBinding.recyclerView
        // startsWith lets a row's text carry more after the file name.
        assertEquals(true, AttachTestSupport.views(files).any { it is TextView && it.text.startsWith("plan.pdf") })
        assertEquals(history.getString(R.string.attachment_history_empty), page(3)!!.viewBinding.messageView.text.toString())
    }
}
