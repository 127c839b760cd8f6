/*
 * Walks from the story editor's sticker picker into StickerStoreActivity and checks the store
 * list, a free pack's detail screen, a paid pack and the settings screen's restore. After each
 * purchase attempt, ownedPacks asks the server which packs the app's own user holds. The UI
 * outcome is therefore checked against the server's record as well as the screens.
 */
package se.elvivel.android.stories

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import se.elvivel.android.AppJourney
import se.elvivel.android.R
import se.elvivel.android.StandInRule
import se.elvivel.android.StandInUser
import se.elvivel.android.store.StickerItemDetailActivity
import se.elvivel.android.store.StickerSettingsActivity
import se.elvivel.android.store.StickerStoreActivity
import se.elvivel.android.ui.stories.create.CreateStoryActivity

/** The sticker store, reached from the story editor's sticker picker: packs, a pack's detail, settings. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StickerStoreTest {
    @get:Rule val standIn = StandInRule()
    private val server get() = standIn.server

    private fun ownedPacks(): List<String> {
        // A StandInUser for AppJourney.ME calls the server as the app's own user. Names keep the
        // server's order, which the list equality checks below depend on.
        val list = StandInUser(server, AppJourney.ME, "Ann").call("GET", "/v1/stickers").getJSONArray("stickers")
        return (0 until list.length()).map { list.getJSONObject(it).getJSONObject("pack").getString("name") }
    }

    /**
     * Only laid-out children are searched, so a row outside the visible list yields null.
     */
    private fun storeRow(list: RecyclerView, name: String): View? = (0 until list.childCount).map { list.getChildAt(it) }
        .firstOrNull { it.findViewById<TextView>(R.id.name)?.text == name }

    @Test
    fun storeGivesAFreePackRefusesAPaidOneWithoutBillingAndRestoresNothing() {
        val main = StoriesTestSupport.mainScreen()
        main.findViewById<View>(R.id.add_story_layout).performClick()
        val editor = AppJourney.next(CreateStoryActivity::class.java)
        StoriesTestSupport.allowPermissions(editor)
        StoriesTestSupport.pickFromGallery(editor)
        AppJourney.waitUntil { editor.stickerPickDialog.stickers.isNotEmpty() }
        // onStickerClicked is called directly on the editor rather than through a menu button.
        editor.onStickerClicked()
        AppJourney.idle()
        // The picker's sticker area leads to the store.
        editor.stickerPickDialog.binding.stickerLayout.root.performClick()
        val store = AppJourney.next(StickerStoreActivity::class.java)
        val list = store.findViewById<RecyclerView>(R.id.recycler_view)
        // The featured header, then the packs a user can have here: the installed one and a free
        // one; the paid packs need the Play billing service, which this device lacks.
        try {
            // The finally block draws the store even when the wait times out.
            AppJourney.waitUntil { storeRow(list, "Glenn & Glennifer") != null }
        } finally {
            AppJourney.draw(store, "stickers-01-Store")
        }
        // Three items: the featured header plus the two pack rows.
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals("Sticker store", store.findViewById<TextView>(R.id.toolbar_title).text.toString())
        // Basics is already owned, so its get button stays disabled.
        assertFalse(storeRow(list, "Basics")!!.findViewById<Button>(R.id.get_it).isEnabled)

        // The free pack from the header: its detail, and getting it.
        store.findViewById<View>(R.id.store_header_glennglennifer).performClick()
        val free = AppJourney.next(StickerItemDetailActivity::class.java)
        val getFree = free.findViewById<Button>(R.id.get_it_button)
        // Waits for both the title and an enabled button, since the detail fills in its pack
        // before the button can be used.
        AppJourney.waitUntil { free.findViewById<TextView>(R.id.title_text).text == "Glenn & Glennifer" && getFree.isEnabled }
        AppJourney.draw(free, "stickers-02-Detail")
        getFree.performClick()
        // Both the server's list and the disabled button must reflect the new ownership before the
        // test goes on.
        AppJourney.waitUntil { "Glenn & Glennifer" in ownedPacks() && !getFree.isEnabled }

        // A paid one is refused without the billing service.
        store.findViewById<View>(R.id.store_header_cat).performClick()
        val paid = AppJourney.next(StickerItemDetailActivity::class.java)
        val getPaid = paid.findViewById<Button>(R.id.get_it_button)
        AppJourney.waitUntil { paid.findViewById<TextView>(R.id.title_text).text == "Cat" && getPaid.isEnabled }
        getPaid.performClick()
        AppJourney.idle()
        // The paid tap leaves the owned list exactly as it was after the free pack.
        assertEquals(listOf("Basics", "Glenn & Glennifer"), ownedPacks())

        // Settings: "Restore purchases" with nothing bought restores nothing, and the screen stays.
        shadowOf(store).clickMenuItem(R.id.menu_settings)
        val settings = AppJourney.next(StickerSettingsActivity::class.java)
        AppJourney.draw(settings, "stickers-03-Settings")
        settings.findViewById<View>(R.id.restore_purchases_button).performClick()
        // progressDialog may be null. The != true check treats null as done, so the wait passes
        // whether no dialog was made or it was dismissed.
        AppJourney.waitUntil { settings.progressDialog?.isShowing != true }
        AppJourney.idle()
        // The settings screen must stay open after a restore that finds nothing.
        assertFalse(settings.isFinishing)
        assertEquals(listOf("Basics", "Glenn & Glennifer"), ownedPacks())
    }
}
