/*
 * Builds several shared views directly from a themed application context and Robolectric attribute
 * sets, without an activity. It checks what each view reads from its attributes and how it reacts
 * to input. One test walks in turn through the toolbar, the preference toggle, the checkable
 * image, the chips view and the country flag lookup. Two shorter tests cover a toggle's enabled
 * state across value changes and the size of a generated letter avatar.
 */
package se.elvivel.android.ui.common

import android.app.Application
import android.view.ContextThemeWrapper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import se.elvivel.android.R
import se.elvivel.android.chipsview.ChipItem
import se.elvivel.android.chipsview.ChipsView
import se.elvivel.android.ui.common.image.createAvatarBitmap
import se.elvivel.android.ui.common.preference.PreferenceToggle
import se.elvivel.android.ui.common.preference.PreferenceView
import se.elvivel.android.util.CountryFlagMap

/** The shared views build from their layouts and attributes, and behave as their screens expect. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommonViewsTest {

    /**
     * The app theme is wrapped around the application context so theme attributes used by the
     * views' layouts resolve.
     */
    private val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext<Application>(), R.style.Theme_App)

    @Test fun viewsReadTheirAttributesAndToggle() {
        // The subtitle is given as empty text, and the test expects the subtitle view to be GONE
        // in that case.
        val toolbarAttrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.toolbarTitle, "Settings").addAttribute(R.attr.toolbarSubtitle, "").build()
        val toolbar = CleanToolbar(context, toolbarAttrs)
        assertEquals("Settings", toolbar.viewBinding.toolbarTitle.text.toString())
        assertEquals(android.view.View.GONE, toolbar.viewBinding.toolbarSubtitle.visibility)

        val toggleAttrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.preferenceLabel, "Sounds").build()
        val toggle = PreferenceToggle(context, toggleAttrs)
        assertEquals("Sounds", toggle.labelView.text.toString())
        val changes = mutableListOf<Any?>()
        // The listener receives the new value; a click on the container row, not the switch
        // itself, is expected to flip the switch and report exactly one change.
        toggle.valueChangeListener = PreferenceView.OnValueChange<Boolean> { _, new -> changes += new }
        // The starting state is read rather than assumed, so the test holds whatever default the
        // toggle has.
        val before = toggle.switchView.isChecked
        toggle.container.performClick()
        assertEquals(!before, toggle.switchView.isChecked)
        assertEquals(listOf<Any?>(!before), changes)

        val check = CheckableImageView(context)
        assertFalse(check.isChecked)
        check.toggle()
        assertTrue(check.isChecked)

        val chips = ChipsView(context)
        // The second chip has a null name; chipList is expected to keep both chips in the order
        // given.
        chips.chipList = mutableListOf(ChipItem(null, "Ann", "+4670", null), ChipItem(null, null, "+4671", null))
        assertEquals(listOf("+4670", "+4671"), chips.chipList.map { it.address })
        val added = mutableListOf<String>()
        chips.chipsListener = object : ChipsView.ChipsListener {
            override fun onTextChanged(sequence: CharSequence?) {}
            override fun onChipClicked(chip: ChipsView.Chip?) {}
            override fun onChipAdded(text: String) { added += text }
            override fun onChipRemoved(chip: ChipsView.Chip?) {}
        }
        // The validator accepts only text starting with a plus sign; null is rejected.
        chips.setChipsValidator(object : ChipsView.ChipValidator() {
            override fun isValid(contact: String?) = contact?.startsWith("+") == true
        })
        // A trailing comma is expected to end an entry: the invalid text never reaches
        // onChipAdded, the valid one does, and the field is cleared afterwards.
        chips.editText.setText("nope,")
        chips.editText.setText("+4672,")
        assertEquals(listOf("+4672"), added)
        assertEquals("", chips.editText.text.toString())

        assertEquals("\uD83C\uDDF8\uD83C\uDDEA", CountryFlagMap.flagFor("se"))
        // A code that is not a known country is expected to yield an empty string.
        assertEquals("", CountryFlagMap.getCountryFlag("S1"))
    }

    /** A toggle row disabled while switched off stays disabled when it is switched on. */
    @Test fun aToggleRowDisabledWhileOffStaysDisabled() {
        val toggle = PreferenceToggle(context, Robolectric.buildAttributeSet().build())
        // The order matters: the row is disabled while off, then switched on, and setValue(true)
        // must not re-enable it.
        toggle.setValue(false)
        toggle.isEnabled = false
        toggle.setValue(true)
        assertFalse(toggle.isEnabled)
    }

    /** A notification's letter avatar for a sender without a name takes its colour from the user id, here a long one. */
    @Test fun anUnnamedSendersAvatarIsDrawnForALongUserId() {
        // 4,000,000,000 exceeds Int.MAX_VALUE (2,147,483,647), so the id cannot pass through an
        // Int unchanged; the empty receiver is the unnamed sender, and the requested 48 is
        // expected back as the bitmap width.
        val avatar = "".createAvatarBitmap(4_000_000_000L, 48, 48, true)
        assertEquals(48, avatar.width)
    }
}
