/*
 * Opens stories from the main screen's strip, one by Carl and one by the app's user, and checks
 * what the viewer shows for each. For Carl's story it checks viewing, reporting, a reaction and a
 * written reply, each confirmed on the server or in Carl's chat. Turning the screen must show the
 * reply sheet again. For the user's own story it checks the viewers sheet and deletion.
 * openStoryOf and openReply hold the steps the tests share.
 */
package se.elvivel.android.stories

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowDialog
import se.elvivel.android.AppJourney
import se.elvivel.android.R
import se.elvivel.android.StandInRule
import se.elvivel.android.StandInUser
import se.elvivel.android.story.AddCommentStoryDialog
import se.elvivel.android.story.StoryViewerActivity
import se.elvivel.android.story.StoryViewsBottomDialog

/** Stories in the main screen's strip: another user's (view, react, reply) and one's own (viewers, delete). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StoryViewerTest {
    /**
     * Every test here starts with Carl already in a chat, set up by the block given to
     * StandInRule.
     */
    @get:Rule val standIn = StandInRule { carl.chatWith() }
    private val server get() = standIn.server
    /**
     * carl is a getter on the rule, like server.
     */
    private val carl get() = standIn.carl

    /** Taps the strip's entry [name] and gives the viewer it opens on [author]'s story. */
    private fun openStoryOf(name: String, author: String = name): StoryViewerActivity {
        val main = StoriesTestSupport.mainScreen()
        val strip = main.findViewById<RecyclerView>(R.id.stories_list)
        try {
            // Labels are trimmed before comparing, so padded names still match. The finally block
            // draws the strip even on timeout.
            AppJourney.waitUntil { strip.children().any { it.findViewById<TextView>(R.id.name)?.text?.toString()?.trim() == name } }
        } finally {
            AppJourney.draw(main, "stories-00-Strip-$name")
        }
        strip.children().first { it.findViewById<TextView>(R.id.name)?.text?.toString()?.trim() == name }.performClick()
        val viewer = AppJourney.next(StoryViewerActivity::class.java)
        // author defaults to name. The viewer counts as open only once its title shows the author.
        AppJourney.waitUntil { viewer.findViewById<TextView>(R.id.story_title).text.toString().trim() == author }
        return viewer
    }

    private fun RecyclerView.children() = (0 until childCount).map { getChildAt(it) }

    private fun openReply(viewer: StoryViewerActivity): AddCommentStoryDialog {
        viewer.findViewById<View>(R.id.answer_button).performClick()
        AppJourney.idle()
        // The cast throws if the answer button did not add a dialog under the tag comments_dialog.
        return viewer.supportFragmentManager.findFragmentByTag("comments_dialog") as AddCommentStoryDialog
    }

    @Test
    fun anotherUsersStoryIsViewedReactedToAndAnswered() {
        val storyId = StoriesTestSupport.postStory(server, carl)
        val viewer = openStoryOf("Carl")
        // The story image loads asynchronously; the drawing waits for it.
        AppJourney.waitUntil { viewer.findViewById<android.widget.ImageView>(R.id.image).drawable != null }
        AppJourney.draw(viewer, "stories-03-StoryViewer")
        // The page's close button is drawn over the story, with a size and its art.
        val close = viewer.findViewById<android.widget.ImageView>(R.id.close_story)
        assertTrue(close.isShown && close.width > 0 && close.drawable != null)
        // No views count of Carl's story on Ann's screen; the reply button instead.
        assertFalse(viewer.findViewById<View>(R.id.own_views).isShown)
        assertTrue(viewer.findViewById<View>(R.id.answer_button).isShown)
        // One user_stats entry shows the server recorded this viewer's view of the story.
        AppJourney.waitUntil { carl.call("GET", "/v2/stories/$storyId/stats").getJSONArray("user_stats").length() == 1 }
        // Reporting it from the menu.
        org.robolectric.Shadows.shadowOf(viewer).clickMenuItem(R.id.reportMenuItem)
        AppJourney.waitUntil { ShadowToast.getTextOfLatestToast() == viewer.getString(R.string.snack_bar_resport_story_success) }

        // A reaction from the reply sheet's row reaches Carl's story.
        val reactions = openReply(viewer)
        AppJourney.draw(viewer, "stories-04-Reply")
        val row = reactions.viewBinding.reactionRow
        assertTrue(row.childCount > 1)
        // The emoji is read before the click so it can be compared with what the server stored.
        val emoji = (row.getChildAt(0) as TextView).text.toString()
        row.getChildAt(0).performClick()
        AppJourney.waitUntil { ShadowToast.getTextOfLatestToast() == viewer.getString(R.string.reaction_sent) }
        val stats = carl.call("GET", "/v2/stories/$storyId/stats").getJSONArray("user_stats").getJSONObject(0)
        // The first reaction in the first user's stats must be that same emoji.
        assertEquals(emoji, stats.getJSONArray("reactions").getString(0))

        // An empty reply is refused and the sheet stays; a written one reaches Carl's chat.
        val reply = openReply(viewer)
        reply.viewBinding.sendButton.performClick()
        AppJourney.idle()
        assertEquals(viewer.getString(R.string.add_comment_no_comment), ShadowToast.getTextOfLatestToast())
        // isAdded still true means the empty send left the sheet open.
        assertTrue(reply.isAdded)
        reply.viewBinding.commentEditText.setText("Nice one")
        reply.viewBinding.sendButton.performClick()
        // chatWith gives the chat whose messages are polled until the reply arrives.
        val chat = carl.chatWith()
        AppJourney.waitUntil { carl.messages(chat).values.contains("Nice one") }
    }

    /** Turned while the reply sheet is open, the viewer shows the sheet again, for the same author. */
    @Test
    fun theReplySheetIsShownAgainAfterATurn() {
        StoriesTestSupport.postStory(server, carl)
        val viewer = openStoryOf("Carl")
        openReply(viewer)
        // recreate destroys and rebuilds the activity as a configuration change does, so viewer is
        // no longer the instance checked below.
        viewer.recreate()
        AppJourney.idle()
        // single() requires exactly one resumed StoryViewerActivity after the rebuild.
        val turned = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).filterIsInstance<StoryViewerActivity>().single()
        val sheet = turned.supportFragmentManager.findFragmentByTag("comments_dialog") as AddCommentStoryDialog
        // A title formatted with Carl's name shows the rebuilt sheet kept its author.
        assertEquals(turned.getString(R.string.add_comment_title, "Carl"), sheet.viewBinding.title.text.toString())
    }

    @Test
    fun ownStoryShowsItsViewersAndIsDeleted() {
        val ann = StandInUser(server, AppJourney.ME, "Ann")
        val storyId = StoriesTestSupport.postStory(server, ann)
        // Carl marks the story viewed before it is opened, so the viewers list has exactly one
        // entry.
        carl.call("POST", "/v2/stories/$storyId/mark_as_viewed")
        // The user's own story sits in the strip under the label You.
        val viewer = openStoryOf("You")
        AppJourney.waitUntil { viewer.findViewById<View>(R.id.own_views).isShown }
        assertFalse(viewer.findViewById<View>(R.id.answer_button).isShown)

        // The views count opens the viewers: Carl.
        viewer.findViewById<View>(R.id.own_views).performClick()
        AppJourney.idle()
        // The cast throws if the views count did not add a StoryViewsBottomDialog under that tag.
        val views = viewer.supportFragmentManager.findFragmentByTag("StoryViewsBottomDialog") as StoryViewsBottomDialog
        val list = views.requireView().findViewById<RecyclerView>(R.id.list)
        AppJourney.waitUntil { list.adapter!!.itemCount == 1 }
        AppJourney.draw(viewer, "stories-05-OwnViewers")
        // The viewers sheet is dismissed and idled away before the menu item is clicked.
        views.dismiss()
        AppJourney.idle()

        // Delete from the menu: the story leaves the stand-in.
        val shadow = org.robolectric.Shadows.shadowOf(viewer)
        shadow.clickMenuItem(R.id.deleteMenuItem)
        // Deletion is confirmed when Carl's feed, which held this one story, becomes empty.
        AppJourney.waitUntil { StoriesTestSupport.feed(carl).isEmpty() }
    }
}
