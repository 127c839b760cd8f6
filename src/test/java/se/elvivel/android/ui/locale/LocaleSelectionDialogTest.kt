/*
 * Shows LocaleSelectionDialog for three locales with Swedish as the current one. It checks each
 * row's local-language name and the tick on the current row. It then checks that tapping a row
 * passes that SupportedLocale to the callback and hides the dialog. The host activity only applies
 * the app theme before super.onCreate.
 */
package se.elvivel.android.ui.locale

import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import se.elvivel.android.R
import se.elvivel.android.app.SupportedLocale
import java.util.Locale

/** The locale picker: each language in its own words, the current one ticked, a tap picks it and closes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocaleSelectionDialogTest {

    class HostActivity : AppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.Theme_App)
            super.onCreate(savedInstanceState)
        }
    }

    @Test fun tappingALanguagePicksItAndCloses() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // Only the third locale passes languageLocalName, and that text is expected as shown; the
        // Swedish row's name is expected to come from the locale itself.
        val locales = listOf(SupportedLocale(Locale("en")), SupportedLocale(Locale("sv")), SupportedLocale(Locale("id"), languageLocalName = "Bahasa"))
        val picked = mutableListOf<SupportedLocale>()
        // The lambda collects every pick, and .dialog is the underlying dialog, shown and queried
        // directly.
        val dialog = LocaleSelectionDialog(activity, Locale("sv"), locales) { picked += it }.dialog
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()

        val list = dialog.findViewById<RecyclerView>(R.id.locale_list)!!
        // A 3000-pixel-tall layout pass binds all three rows so their holders can be looked up.
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
        assertEquals("Svenska", row(1).findViewById<TextView>(R.id.language_name_local).text.toString())
        assertEquals("Bahasa", row(2).findViewById<TextView>(R.id.language_name_local).text.toString())
        assertEquals(View.VISIBLE, row(1).findViewById<View>(R.id.selected).visibility)
        assertEquals(View.GONE, row(0).findViewById<View>(R.id.selected).visibility)

        // Position 0 is the first locale, not the current one, so the pick differs from the ticked
        // row.
        row(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(locales[0]), picked)
        assertFalse(dialog.isShowing)
    }
}
