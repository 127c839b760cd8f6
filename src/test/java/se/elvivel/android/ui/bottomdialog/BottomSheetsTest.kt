/*
 * Shows three list bottom sheets on a Robolectric-built host activity and checks that tapping one
 * row calls the matching listener method on the host and dismisses the sheet. The host implements
 * all three sheets' listener interfaces and records each callback as a short tagged string in
 * calls. Each test therefore compares the whole call list against one expected entry. Koin is
 * started with a module supplying BottomDialogListViewModel in setUp and stopped in tearDown, so
 * every test gets a fresh context. The shared tap helper drains the main looper, lays out the
 * sheet's list, clicks a row and drains again before reading the calls.
 */
package se.elvivel.android.ui.bottomdialog

import android.app.Application
import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import se.elvivel.android.R
import se.elvivel.android.domain.MuteTypeV2
import se.elvivel.android.ui.bottomdialog.linckclick.LinkClickBottomDialog
import se.elvivel.android.ui.bottomdialog.linckclick.WebLinkClickDialogListener
import se.elvivel.android.ui.common.MuteV2BottomDialog
import se.elvivel.android.ui.common.MuteV2ClickBottomDialogListener
import se.elvivel.android.ui.common.ShareOptionsEnum
import se.elvivel.android.ui.common.ShareSelectionBottomDialog
import se.elvivel.android.ui.common.ShareSelectionBottomDialogListener

/** The list bottom sheets: a tapped row reaches the host as that sheet's action, and the sheet closes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BottomSheetsTest {

    /**
     * The tests expect the sheets to reach the host through these listener interfaces; since each
     * override appends its own entry, an unexpected or repeated callback shows up as an extra list
     * item.
     */
    class HostActivity : AppCompatActivity(), WebLinkClickDialogListener, ShareSelectionBottomDialogListener,
        MuteV2ClickBottomDialogListener {
        val calls = mutableListOf<String>()
        override fun onCreate(savedInstanceState: Bundle?) {
            // The theme is set before super.onCreate so the views the sheets inflate can resolve
            // the app's theme attributes.
            setTheme(R.style.Theme_App)
            super.onCreate(savedInstanceState)
        }
        override fun onOpenLink(link: String) { calls += "open $link" }
        override fun onCopyLink(link: String) { calls += "copy $link" }
        override fun onShareLink(link: String) { calls += "share $link" }
        override fun onShareOptionSelected(shareOption: ShareOptionsEnum) { calls += "share via $shareOption" }
        override fun onMuteTypeSelected(muteType: MuteTypeV2) { calls += "mute $muteType" }
    }

    private lateinit var activity: HostActivity

    @Before fun setUp() {
        // Gives the sheets their BottomDialogListViewModel through Koin; startKoin fails if a
        // context is already running, which is why tearDown stops it after every test.
        startKoin { modules(module { viewModel { BottomDialogListViewModel() } }) }
        activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
    }

    @After fun tearDown() = stopKoin()

    /** Taps the row at [position] of the sheet shown under [tag] and returns what the host heard. */
    private fun tap(tag: String, position: Int): List<String> {
        // Showing a DialogFragment commits its transaction asynchronously, so the looper is
        // drained before findFragmentByTag can see the sheet.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.list)
        // Without a layout pass the RecyclerView binds no view holders,
        // findViewHolderForAdapterPosition returns null and the !! below throws; measuring and
        // laying out at 1000x2000 binds the visible rows.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // The callback and dismissal are posted as well, so the looper is drained again before
        // checking that the tag is gone.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag(tag))
        // Returns the host's whole call list, so comparing it to a one-item list also proves no
        // other callback fired.
        return activity.calls
    }

    @Test fun linkSheetCopiesTheLink() {
        // The sheet is registered under the tag PhoneClickDialog, which is the tag tap looks up;
        // row 1 is therefore expected to be copy.
        LinkClickBottomDialog.show(activity.supportFragmentManager, "https://example.org/a")
        // rows: open, copy, share
        assertEquals(listOf("copy https://example.org/a"), tap("PhoneClickDialog", 1))
    }

    @Test fun shareSheetOffersQrOrLink() {
        ShareSelectionBottomDialog().apply {
            // Every ShareOptionsEnum value becomes a row in declaration order, all with the same
            // title, so position 0 is the first declared value, expected to be SHARE_VIA_QR.
            arguments = bundleOf("options" to BottomDialogListOptions(null, ShareOptionsEnum.values().map {
                BottomDialogItem(it.id, R.string.share)
            }))
        }.show(activity.supportFragmentManager, "ShareSelectionDialog")
        assertEquals(listOf("share via SHARE_VIA_QR"), tap("ShareSelectionDialog", 0))
    }

    @Test fun muteSheetReportsTheChosenDuration() {
        // Rows are built from types in the same order, so row position 1 corresponds to types[1].
        val types = MuteTypeV2.getSelectableTypes()
        MuteV2BottomDialog().apply {
            arguments = bundleOf("options" to BottomDialogListOptions(null, types.map {
                BottomDialogItem(it.value, it.titleResId, iconRes = it.iconResId)
            }))
        }.show(activity.supportFragmentManager, "MuteV2Dialog")
        assertEquals(listOf("mute ${types[1]}"), tap("MuteV2Dialog", 1))
    }
}
