/*
 * Posts three stories on the server, two by the app's user and one by Carl, then expires one of
 * the user's own with expireStory. It opens the story archive from the Menu and checks that only
 * the user's two stories are listed. A tap on one must open StoryViewerActivity.
 */
package se.elvivel.android.stories

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import se.elvivel.android.AppJourney
import se.elvivel.android.R
import se.elvivel.android.StandInRule
import se.elvivel.android.StandInUser
import se.elvivel.android.story.StoryArchiveActivity
import se.elvivel.android.story.StoryViewerActivity

/** The story archive from the Menu: the user's own stories, the expired ones included, each opening the viewer. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StoryArchiveTest {
    @get:Rule val standIn = StandInRule()
    private val server get() = standIn.server

    @Test
    fun archiveListsOwnStoriesAndOpensOne() {
        val ann = StandInUser(server, AppJourney.ME, "Ann")
        val carl = StandInUser(server, "+46701111111", "Carl")
        // Carl gets a chat so his story is one the user could see, which makes its absence from
        // the archive meaningful.
        carl.chatWith()
        val expired = StoriesTestSupport.postStory(server, ann)
        StoriesTestSupport.postStory(server, ann)
        StoriesTestSupport.postStory(server, carl)
        // The story is expired after posting, so the archive must list it even though it is no
        // longer active.
        server.expireStory(expired)

        val main = StoriesTestSupport.mainScreen()
        StoriesTestSupport.openMenuRow(main, R.string.app_settings_general)
        val archive = AppJourney.next(StoryArchiveActivity::class.java)
        val list = archive.findViewById<RecyclerView>(R.id.recycler_view)
        // Ann's two stories (one a day old, one active), under their date headers; not Carl's.
        try {
            // Counts adapter items whose view type is not 0, the media rows here as against the
            // date headers, and waits for exactly 2.
            AppJourney.waitUntil { list.adapter?.let { a -> (0 until a.itemCount).count { a.getItemViewType(it) != 0 } } == 2 }
        } finally {
            AppJourney.draw(archive, "stories-06-Archive")
        }
        // Only laid-out children that contain a container view are counted as media rows.
        val media = (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(R.id.container) != null }
        assertEquals(2, media.size)
        media.first().findViewById<View>(R.id.container).performClick()
        AppJourney.next(StoryViewerActivity::class.java)
    }
}
