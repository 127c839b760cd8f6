/*
 * Opens PhoneNumberClickBottomDialog with two rows, CALL then COPY, on a Robolectric host
 * activity. It checks that tapping the second row calls only copyNumber, with the number passed to
 * show, and that the sheet then leaves the fragment manager. The host implements every
 * PhoneNumberClickBottomSheetListener method by appending a tagged string, so any other callback
 * would make the list comparison fail. Koin is started inside the test with the list view model
 * and stopped again in tearDown.
 */
package se.elvivel.android.ui.bottomdialog

import android.app.Application
import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import se.elvivel.android.ui.bottomdialog.phoneclick.PhoneNumberClickBottomDialog
import se.elvivel.android.ui.bottomdialog.phoneclick.PhoneNumberClickBottomSheetListener
import se.elvivel.android.ui.bottomdialog.phoneclick.PhoneNumberOption

/** The phone-number sheet: tapping "copy" hands the number to the host and closes the sheet. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PhoneNumberClickBottomDialogTest {

    class HostActivity : AppCompatActivity(), PhoneNumberClickBottomSheetListener {
        val calls = mutableListOf<String>()
        override fun onCreate(savedInstanceState: Bundle?) {
            // setTheme must come before super.onCreate for the sheet's views to resolve app theme
            // attributes.
            setTheme(R.style.Theme_App)
            super.onCreate(savedInstanceState)
        }
        override fun openSmsThread(phone: String) { calls += "sms $phone" }
        override fun call(phone: String) { calls += "call $phone" }
        override fun shareNumber(phone: String) { calls += "share $phone" }
        override fun createGroup(phone: String, name: String?) { calls += "group $phone" }
        override fun copyNumber(phone: String) { calls += "copy $phone" }
        override fun openChat(phone: String, name: String?) { calls += "chat $phone" }
        override fun saveInPhonebook(phone: String, name: String?) { calls += "save $phone" }
    }

    @After fun tearDown() = stopKoin()

    @Test fun copyRowGivesTheNumberToTheHostAndCloses() {
        startKoin { modules(module { viewModel { BottomDialogListViewModel() } }) }
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // Rows follow the option list's order, so CALL is position 0 and COPY position 1; each
        // BottomDialogItem gets the option's code, title, a null third argument and its icon.
        val items = arrayListOf(PhoneNumberOption.CALL, PhoneNumberOption.COPY)
            .mapTo(ArrayList()) { BottomDialogItem(it.code, it.titleRes, null, it.iconRes) }

        PhoneNumberClickBottomDialog.show(activity.supportFragmentManager, "+46701234567", items, "Ann")
        // Runs the pending show transaction so the tag lookup below finds the sheet.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("PhoneClickDialog") as PhoneNumberClickBottomDialog
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.list)
        // A layout pass makes the RecyclerView bind holders for both rows; without it the holder
        // lookup below returns null.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        assertEquals(2, list.adapter!!.itemCount)

        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Drains the posted callback and the dismissal before asserting on either.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("copy +46701234567"), activity.calls)
        assertNull(activity.supportFragmentManager.findFragmentByTag("PhoneClickDialog"))
    }
}
