/*
 * Drives the story editor from the main screen's add-story button through the gallery pick, page
 * editing, the visibility dialog and the upload service. It then reads the feeds of other
 * StandInUsers from the server to see who received which stories. Screens that return a result are
 * answered by hand through StoriesTestSupport.returnResult. The upload service must be run with
 * runStartedService, because Robolectric records started services without running them. One test
 * calls StoriesRepository directly with the server stopped, to check the failure result.
 */
package se.elvivel.android.stories

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.robolectric.annotation.GraphicsMode
import se.elvivel.android.AppJourney
import se.elvivel.android.R
import se.elvivel.android.StandInRule
import se.elvivel.android.StandInUser
import se.elvivel.android.ui.chatview.StickerPackPageFragment
import se.elvivel.android.ui.stories.create.ChooseStoryVisibilityBottomDialogActivity
import se.elvivel.android.ui.stories.create.ControlEditStoriesView
import se.elvivel.android.ui.chatcreation.userselection.ContactsSelectionActivity
import se.mitarix.doodle.core.background.BackgroundImageLayer
import se.mitarix.doodle.core.text.TextLayer
import se.elvivel.android.ui.stories.create.CreateStoryActivity
import se.elvivel.android.ui.stories.create.UploadStoriesForegroundService
import se.elvivel.android.repository.StoriesRepository
import se.elvivel.android.repository.UploadStoryResult
import se.elvivel.android.ui.stories.create.CreateStoryViewModel
import se.elvivel.android.ui.stories.create.StoryPrivacy
import se.elvivel.android.ui.stories.create.StoryVisibilitySelection

/** Story creation from the main screen's story strip: pages, layers, visibility and the upload. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class CreateStoryTest {
    /**
     * server is a getter, so each read goes to whatever server the rule holds at that moment.
     */
    @get:Rule val standIn = StandInRule()
    private val server get() = standIn.server

    /** The strip's "add story" opens the editor, which asks for the gallery. */
    private fun openEditor(): CreateStoryActivity {
        // mainScreen waits until the add-story button is shown, so the click below lands on a
        // laid-out view.
        val main = StoriesTestSupport.mainScreen()
        main.findViewById<View>(R.id.add_story_layout).performClick()
        val editor = AppJourney.next(CreateStoryActivity::class.java)
        // allowPermissions returns early when no request was made. Otherwise it grants the
        // request, which lets the editor open the gallery picker that pickFromGallery waits for.
        StoriesTestSupport.allowPermissions(editor)
        return editor
    }

    @Test
    fun imageStoryWithTwoPagesIsUploadedToEveryone() {
        // Only a user with a chat is expected in the final feed check; chatWith creates that chat
        // before the editor opens.
        val carl = StandInUser(server, "+46701111111", "Carl")
        carl.chatWith()
        val editor = openEditor()
        StoriesTestSupport.pickFromGallery(editor,
            StoriesTestSupport.picture("red", Color.RED), StoriesTestSupport.picture("blue", Color.BLUE))

        // Two pages, two thumbnails, and the first page is the one being edited.
        assertEquals(2, editor.findViewById<ViewPager2>(R.id.view_pager).adapter!!.itemCount)
        // Checking the thumbnail adapter as well as the pager ties each picked picture to both one
        // page and one thumbnail.
        assertEquals(2, editor.pageImageIndicatorAdapter.itemCount)
        AppJourney.waitUntil { editor.findResumedFragment() != null }
        val page = editor.findResumedFragment()!!.viewBinding.doodleView
        // The background bitmap arrives asynchronously. Waiting for it keeps the drawing below
        // from capturing an empty page.
        AppJourney.waitUntil { (page.getLayer(page.backgroundLayerId) as BackgroundImageLayer).bitmap != null }
        AppJourney.draw(editor, "stories-01-CreateStory")

        // Backing out of the visibility choice keeps the editor open and uploads nothing.
        editor.findViewById<View>(R.id.next_button).performClick()
        val dismissed = AppJourney.next(ChooseStoryVisibilityBottomDialogActivity::class.java)
        // finish() without setResult leaves the result code at RESULT_CANCELED. returnResult hands
        // that back to the editor as a cancelled choice.
        dismissed.finish()
        StoriesTestSupport.returnResult(editor, dismissed)
        assertFalse(editor.isFinishing)
        // peekNextStartedService reads without removing an entry, so this check leaves the queue
        // untouched for runStartedService later.
        assertEquals(null, shadowOf(AppJourney.app).peekNextStartedService())

        // The second tap opens a new dialog, since the cancelled one has already been delivered
        // and finished.
        editor.findViewById<View>(R.id.next_button).performClick()
        val visibility = AppJourney.next(ChooseStoryVisibilityBottomDialogActivity::class.java)
        AppJourney.draw(visibility, "stories-02-ChooseVisibility")
        visibility.findViewById<View>(R.id.everyone).performClick()
        // Save finishes the dialog with its result. The editor only finishes after returnResult
        // delivers that result, as the next lines check.
        visibility.findViewById<View>(R.id.private_story_save).performClick()
        AppJourney.idle()
        assertTrue(visibility.isFinishing)
        StoriesTestSupport.returnResult(editor, visibility)
        assertTrue(editor.isFinishing)

        // runStartedService skips other started services until it finds the upload one, and throws
        // if none was started, so a missing upload fails here.
        StoriesTestSupport.runStartedService(UploadStoriesForegroundService::class.java)
        // Carl, a contact of Ann, sees both pages as Ann's public stories.
        AppJourney.waitUntil { StoriesTestSupport.feed(carl).size == 2 }
        val stories = StoriesTestSupport.feed(carl).values
        // all requires every story to carry the author name and public privacy, so one page with
        // another privacy fails the whole check.
        assertTrue(stories.all { it.getJSONObject("author").getString("name") == "Ann" && it.getString("privacy") == "public" })
        // getString throws when content has no url, so a missing field fails before assertNotNull
        // is reached.
        assertNotNull(stories.first().getJSONObject("content").getString("url"))
    }

    /** Stories that the server never got are no success. */
    @Test
    fun anUploadThatFailsIsNoSuccess() {
        // One PhotoStory page with an empty second argument is enough to exercise a single upload.
        val page = CreateStoryViewModel.SendStoryData.PhotoStory(StoriesTestSupport.picture("red", Color.RED), emptyList())
        // With the server stopped, requests cannot reach it, so only the repository's failure path
        // is measured.
        server.stop()
        // runBlocking waits on the test thread for the suspending uploadStories. The trailing
        // lambda does nothing.
        val result = kotlinx.coroutines.runBlocking { org.koin.java.KoinJavaComponent.get<StoriesRepository>(StoriesRepository::class.java)
            .uploadStories(listOf(page), StoryVisibilitySelection(StoryPrivacy.EVERYONE, emptyList())) {} }
        assertEquals(UploadStoryResult.Failure, result)
    }

    @Test
    fun everyPickedPageGoesToTheUpload() {
        val carl = StandInUser(server, "+46701111111", "Carl")
        carl.chatWith()
        val editor = openEditor()
        // 22 pictures (the picker allows 30): more pages than the 21 the pager kept before.
        val pictures = (0 until 22).map { StoriesTestSupport.picture("page$it", Color.rgb(it * 10, 0, 0)) }
        StoriesTestSupport.pickFromGallery(editor, *pictures.toTypedArray())
        // The pager must hold all 22 pages before anything is uploaded.
        assertEquals(22, editor.findViewById<ViewPager2>(R.id.view_pager).adapter!!.itemCount)
        AppJourney.waitUntil { editor.findResumedFragment() != null }

        editor.findViewById<View>(R.id.next_button).performClick()
        val visibility = AppJourney.next(ChooseStoryVisibilityBottomDialogActivity::class.java)
        visibility.findViewById<View>(R.id.everyone).performClick()
        visibility.findViewById<View>(R.id.private_story_save).performClick()
        AppJourney.idle()
        StoriesTestSupport.returnResult(editor, visibility)
        StoriesTestSupport.runStartedService(UploadStoriesForegroundService::class.java)
        // Carl sees all 22 pages, the last one too.
        AppJourney.waitUntil(60_000) { StoriesTestSupport.feed(carl).size == 22 }
    }

    @Test
    fun textStoryWithFontAndStickerIsUploadedToContacts() {
        val carl = StandInUser(server, "+46701111111", "Carl")
        carl.chatWith()
        // Only Carl calls chatWith. The final contacts-only assertions rely on Dave having no
        // chat.
        val dave = StandInUser(server, "+46702222222", "Dave")
        val editor = openEditor()
        // No picture: one blank page with the text editor open on the font list.
        StoriesTestSupport.pickFromGallery(editor)
        AppJourney.waitUntil { editor.findResumedFragment() != null }
        val control = editor.findViewById<ControlEditStoriesView>(R.id.control)
        val fonts = control.binding.subMenu
        // Waits until the adapter holds every font item and at least three rows are laid out,
        // because the next line clicks child 2.
        AppJourney.waitUntil { fonts.adapter!!.itemCount == control.fontItems.size && fonts.childCount > 2 }
        fonts.getChildAt(2).performClick()
        val input = editor.findViewById<EditText>(R.id.text_input)
        // The chosen font applies to the input straight away, before any text is typed.
        assertEquals(control.fontItems[2].typeface, input.typeface)

        // The editor's done button puts the text on the page, in the chosen font.
        input.setText("Hello")
        editor.findViewById<View>(R.id.text_view).performClick()
        AppJourney.idle()
        val doodle = editor.findResumedFragment()!!.viewBinding.doodleView
        // The cast throws if the done tap did not leave a TextLayer as the current layer.
        val text = doodle.currentLayer as TextLayer
        assertEquals("Hello", text.text)
        assertEquals(control.fontItems[2].typeface, text.textPaint.typeface)

        // The sticker tool shows the stored pack; a sticker becomes a layer of the page.
        AppJourney.waitUntil { editor.stickerPickDialog.stickers.isNotEmpty() }
        // The tool button is found by its "STICKER" tag rather than by an id.
        control.binding.menuButtons.findViewWithTag<View>("STICKER").performClick()
        AppJourney.idle()
        val dialog = editor.stickerPickDialog
        assertTrue(dialog.isShowing)
        // One tab means exactly one sticker pack is available to this user.
        assertEquals(1, dialog.binding.stickerLayout.stickerPackTabs.tabCount)
        // grid is a lambda so each call looks up the fragment and its RecyclerView again; neither
        // may exist at first.
        val grid = { editor.supportFragmentManager.fragments.filterIsInstance<StickerPackPageFragment>().firstOrNull()
            ?.view?.let { StoriesTestSupport.firstOf(it, RecyclerView::class.java) } }
        AppJourney.waitUntil { (grid()?.childCount ?: 0) > 0 }
        AppJourney.draw(editor, "stories-07-StickerPick")
        // The layer count before the tap is the baseline; an accepted sticker adds exactly one
        // layer.
        val layers = doodle.layers.size
        StoriesTestSupport.firstOf(grid()!!.getChildAt(0), android.widget.ImageView::class.java)!!.performClick()
        // Waiting for either a new layer or a toast lets a refusal end the wait early. The next
        // line then fails on the toast's text instead of a timeout.
        AppJourney.waitUntil { doodle.layers.size == layers + 1 || ShadowToast.getLatestToast() != null }
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        AppJourney.draw(editor, "stories-08-TextStory")

        // Contacts only needs the contacts permission: refused, the choice stays "everyone".
        editor.findViewById<View>(R.id.next_button).performClick()
        val visibility = AppJourney.next(ChooseStoryVisibilityBottomDialogActivity::class.java)
        // The first tap on contacts only triggers the contacts permission request, which is
        // refused below.
        visibility.findViewById<View>(R.id.contacts_only).performClick()
        AppJourney.idle()
        StoriesTestSupport.denyPermissions(visibility)
        assertFalse(visibility.findViewById<View>(R.id.contacts_img_checked).isShown)
        assertTrue(visibility.findViewById<View>(R.id.everyone_img_checked).isShown)
        // After the refusal, contacts only becomes checked only after a tap, a grant, and another
        // tap.
        visibility.findViewById<View>(R.id.contacts_only).performClick()
        AppJourney.idle()
        StoriesTestSupport.allowPermissions(visibility)
        visibility.findViewById<View>(R.id.contacts_only).performClick()
        AppJourney.idle()
        assertTrue(visibility.findViewById<View>(R.id.contacts_img_checked).isShown)
        visibility.findViewById<View>(R.id.private_story_save).performClick()
        AppJourney.idle()
        StoriesTestSupport.returnResult(editor, visibility)
        StoriesTestSupport.runStartedService(UploadStoriesForegroundService::class.java)

        // Carl, a contact, sees it; Dave, who shares no chat with Ann, does not.
        AppJourney.waitUntil { StoriesTestSupport.feed(carl).size == 1 }
        // single() also throws unless exactly one story reached Carl.
        assertEquals("contacts", StoriesTestSupport.feed(carl).values.single().getString("privacy"))
        // Dave's feed is read once, after Carl's story has arrived.
        assertTrue(StoriesTestSupport.feed(dave).isEmpty())
    }

    @Test
    fun privateStoryReachesOnlyTheChosenContacts() {
        // i + 1 makes the three phone numbers differ in one digit. Everyone calls chatWith, so
        // only the picker's choice separates Erik from Carl and Dora.
        val (carl, dora, erik) = listOf("Carl", "Dora", "Erik").mapIndexed { i, name -> StandInUser(server, "+4670${i + 1}111111", name).also { it.chatWith() } }
        val editor = openEditor()
        StoriesTestSupport.pickFromGallery(editor, StoriesTestSupport.picture("page", Color.GREEN))
        AppJourney.waitUntil { editor.findResumedFragment() != null }
        editor.findViewById<View>(R.id.next_button).performClick()
        val visibility = AppJourney.next(ChooseStoryVisibilityBottomDialogActivity::class.java)
        // As with contacts only, the first tap asks for permission; the tap after the grant goes
        // on to the people picker.
        visibility.findViewById<View>(R.id.private_stories).performClick()
        AppJourney.idle()
        StoriesTestSupport.allowPermissions(visibility)
        visibility.findViewById<View>(R.id.private_stories).performClick()
        // Chosen people: the picker lists the contacts; Carl and Dora are ticked.
        val started = shadowOf(AppJourney.app)
        // Past the permission request, once the contacts are loaded.
        AppJourney.waitUntil { started.peekNextStartedActivity()?.component?.className == ContactsSelectionActivity::class.java.name
            || started.peekNextStartedActivity() != null && started.nextStartedActivity == null }
        val picker = AppJourney.next(ContactsSelectionActivity::class.java)
        // rows() is a local function, so each call reads the picker's current rows.
        fun rows() = se.elvivel.android.home.Home.pickerRows(picker)
        // Idling after each tap lets the tick apply before the next row is looked up.
        listOf("Carl", "Dora").forEach { rows().getValue(it).container.performClick(); AppJourney.idle() }
        // Erik's false shows that only the tapped rows are ticked.
        assertEquals(mapOf("Carl" to true, "Dora" to true, "Erik" to false), rows().mapValues { it.value.checkBox.isChecked })
        AppJourney.draw(picker, "stories-09-ChosenPeople")
        picker.findViewById<View>(R.id.fab).performClick()
        AppJourney.idle()
        // The picker's result goes to the visibility dialog, not the editor, because the dialog is
        // the one that started it.
        StoriesTestSupport.returnResult(visibility, picker)
        val save = visibility.findViewById<android.widget.TextView>(R.id.private_story_save)
        // The save label is formatted with the count 2, so both ticks must have reached the
        // dialog.
        assertEquals(visibility.getString(R.string.save_story_visibility_community_members, 2), save.text.toString())
        save.performClick()
        AppJourney.idle()
        StoriesTestSupport.returnResult(editor, visibility)
        StoriesTestSupport.runStartedService(UploadStoriesForegroundService::class.java)
        AppJourney.waitUntil { StoriesTestSupport.feed(dora).size == 1 }
        // Carl's story is read only after Dora's has arrived; single() requires exactly one,
        // carrying private privacy.
        assertEquals("private", StoriesTestSupport.feed(carl).values.single().getString("privacy"))
        assertTrue(StoriesTestSupport.feed(erik).isEmpty())
    }
}
