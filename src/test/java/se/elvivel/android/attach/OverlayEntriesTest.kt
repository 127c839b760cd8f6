/*
 * Checks the attachment overlay's entries that send without another screen, opening the Trip chat
 * fresh in each test. The Yo test asserts the three-column grid and the exact order of seven
 * entries. The poll test checks that an incomplete poll is refused with a toast while its dialog
 * stays open. The Morse test checks that sending stays disabled until a signal is entered. The
 * sticker test sends two stickers and checks their ref ids. Every test waits on the server's
 * stored attachments or messages and on the chat's rows before asserting or drawing.
 */
package se.elvivel.android.attach

import android.widget.EditText
import androidx.recyclerview.widget.GridLayoutManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import se.elvivel.android.AppJourney
import se.elvivel.android.R
import se.elvivel.android.app.ForcedFeatureDebug
import se.elvivel.android.attach.AttachTestSupport.openChat
import se.elvivel.android.attach.AttachTestSupport.rowViews
import se.elvivel.android.attach.AttachTestSupport.serverAttachments
import se.elvivel.android.attach.AttachTestSupport.serverMessages
import se.elvivel.android.attach.AttachTestSupport.tapOverlayEntry
import se.elvivel.android.ui.chatview.ChatViewActivity

/** The attachment overlay's entries that send without another screen: Yo, poll, Morse, stickers. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OverlayEntriesTest {
    /**
     * The carl and trip getters below read this rule on each access.
     */
    @get:Rule val standIn = AttachTestSupport.tripRule()
    private val carl get() = standIn.carl
    private val trip get() = standIn.trip

    private fun chat(): ChatViewActivity = openChat(AppJourney.startApp(), "Trip")

    @Test fun theOverlayOffersItsEntriesInThreeColumnsAndSendsYo() {
        val chat = chat()
        AppJourney.draw(chat, "attach-01-chat")
        // One Yo goes out before the overlay is inspected, which is why the later wait expects two
        // yo-ping attachments and two sent rows.
        tapOverlayEntry(chat, "Yo")
        val selector = chat.addAttachmentOverlayDialog.viewBinding.attachmentsSelector
        assertEquals(3, (selector.layoutManager as GridLayoutManager).spanCount)
        // The overlay is reopened with the attach button so it can be drawn and its entries read.
        chat.viewBinding.inputMessage.viewBinding.attachButton.performClick()
        AppJourney.idle()
        AttachTestSupport.drawWindow(chat.addAttachmentOverlayDialog.window!!.decorView, "attach-02-overlay")
        // The exact list has no Location, since there is no Play Services shadow here, and no
        // Morse, which stays off unless forced as in the Morse test.
        assertEquals(listOf("Camera", "Gallery", "Audio", "Doodle", "Stickers", "Yo", "Poll"),
            AttachTestSupport.texts(selector))
        tapOverlayEntry(chat, "Yo")
        AppJourney.waitUntil { serverAttachments(carl, trip, "yo-ping").size == 2 && rowViews(chat, R.id.yo_sent_image).size == 2 }
        AppJourney.draw(chat, "attach-03-yo-rows")
    }

    @Test fun aPollIsSentAndAnEmptyQuestionRefused() {
        val chat = chat()
        tapOverlayEntry(chat, "Poll")
        // The poll entry opens its own dialog, taken as the latest one shown.
        val dialog = ShadowDialog.getLatestDialog()
        AttachTestSupport.drawWindow(dialog.window!!.decorView, "attach-04-poll")
        dialog.findViewById<EditText>(R.id.option_yes).setText("Pizza")
        dialog.findViewById<EditText>(R.id.option_no).setText("Sushi")
        // Create is pressed with the question still empty, so the refusal toast must appear and
        // the dialog must stay open.
        dialog.findViewById<android.view.View>(R.id.button_create).performClick()
        AppJourney.idle()
        assertEquals("Fill in the question and both answers", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        dialog.findViewById<EditText>(R.id.question).setText("Lunch?")
        // With the question filled in, the poll goes out as one text message and the dialog
        // closes.
        dialog.findViewById<android.view.View>(R.id.button_create).performClick()
        AppJourney.waitUntil { serverMessages(carl, trip).isNotEmpty() }
        assertFalse(dialog.isShowing)
        // The body is a "Poll:" header, a blank line, the question, a blank line, then one line
        // per answer after its mark.
        assertEquals("Poll:\n\nLunch?\n\n\uD83D\uDC4D = Pizza\n\uD83D\uDC4E = Sushi", serverMessages(carl, trip).single().getString("message"))
    }

    @Test fun morseSendsTheTappedSignalsOnceOneIsEntered() {
        // The Morse entry is off by remote default; the app's debug menu forces it on.
        ForcedFeatureDebug(AppJourney.app).run {
            // Both settings are forced before chat() opens the chat, so the overlay is built with
            // the Morse entry present.
            setForceEnabled("show_send_morse_audio", true)
            setForcedValue("show_send_morse_audio", "1")
        }
        val chat = chat()
        tapOverlayEntry(chat, "Morse")
        val morse = chat.addAttachmentOverlayDialog.viewBinding.inputMorseLayout
        // A lone space counts as no signal, so the send button stays disabled.
        morse.morseSpace.performClick()
        assertFalse(morse.morseSendButton.isEnabled)
        // Clears that space so the text holds only what follows. Dot and dash join into one group
        // and the space separates groups, giving ".- .".
        morse.morseClear.performClick()
        morse.morseDot.performClick(); morse.morseDash.performClick(); morse.morseSpace.performClick(); morse.morseDot.performClick()
        assertEquals(".- .", morse.morseText.text.toString())
        assertTrue(morse.morseSendButton.isEnabled)
        AttachTestSupport.drawWindow(chat.addAttachmentOverlayDialog.window!!.decorView, "attach-05-morse")
        morse.morseSendButton.performClick()
        // The only message must equal the tapped text exactly, so the cleared space left no trace.
        AppJourney.waitUntil { serverMessages(carl, trip).map { it.optString("message") } == listOf(".- .") }
    }

    @Test fun twoStickersOfASyncedPackAreSentAndShown() {
        val chat = chat()
        tapOverlayEntry(chat, "Stickers")
        val stickers = chat.addAttachmentOverlayDialog.viewBinding.inputStickerLayout
        // Waits for the pack to sync, shown by at least two sticker images in the pager.
        AppJourney.waitUntil { AttachTestSupport.views(stickers.stickerPager).count { it.id == R.id.image } >= 2 }
        AttachTestSupport.drawWindow(chat.addAttachmentOverlayDialog.window!!.decorView, "attach-06-stickers")
        val images = AttachTestSupport.views(stickers.stickerPager).filter { it.id == R.id.image }
        // Each click sends at once. Waiting for the first upload keeps the two sends in order, so
        // the ref ids read 101 then 102.
        images[0].performClick()
        AppJourney.waitUntil { serverAttachments(carl, trip, "sticker").size == 1 }
        images[1].performClick()
        AppJourney.waitUntil { serverAttachments(carl, trip, "sticker").size == 2 && rowViews(chat, R.id.attachment_sticker).size == 2 }
        assertEquals(listOf(101L, 102L), serverAttachments(carl, trip, "sticker").map { it.getLong("ref_id") })
        AppJourney.draw(chat, "attach-07-sticker-rows")
    }
}
