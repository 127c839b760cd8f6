/*
 * Tests a group's ways in and its SMS settings, starting from the group Trip that the rule's setup
 * block has Ann make with Carl and Dora. Each test opens group settings through the inbox and the
 * chat's title, taps one row, and checks up to three places: the screen that row starts, the app's
 * stored chat through storedChat, and the server through serverChat or serverMembers read as Carl.
 * Erik is made during a test and joins by posting a code to /v1/code, so the server's member list
 * shows whether a link or code really works.
 */
package se.elvivel.android.chatsettings

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import se.elvivel.android.AppJourney
import se.elvivel.android.R
import se.elvivel.android.app.ForcedFeatureDebug
import se.elvivel.android.StandInRule
import se.elvivel.android.StandInUser
import se.elvivel.android.home.Home
import android.view.View
import android.widget.TextView
import se.elvivel.android.ui.chatsettings.hybrid.DeleteHybridChatDialogFragment
import se.elvivel.android.chatsettings.ChatSettingsSupport.openGroupSettings
import se.elvivel.android.chatsettings.ChatSettingsSupport.serverChat
import se.elvivel.android.chatsettings.ChatSettingsSupport.serverMembers
import se.elvivel.android.chatsettings.ChatSettingsSupport.storedChat
import se.elvivel.android.ui.chatsettings.groupsettings.GroupSettingsActivity
import se.elvivel.android.chatsettings.ChatSettingsSupport.views
import se.elvivel.android.databinding.ActivityEasyjoinBinding
import se.elvivel.android.databinding.ActivityGroupSettingsHybridBinding
import se.elvivel.android.ui.chatsettings.easyjoin.GroupEasyJoinLinkActivity
import se.elvivel.android.ui.chatsettings.hybrid.HybridSettingsActivity
import se.elvivel.android.ui.qr.group.GroupQRActivity

/** A group's ways in and its SMS settings, from group settings' rows: easy-join link, QR, hybrid settings. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GroupLinksTest {
    /**
     * ann is assigned in this block, hence lateinit; carl and trip are read through the rule's own
     * properties.
     */
    @get:Rule val standIn = StandInRule(System.getProperty("cs.verbose") == null) {
        ann = StandInUser(server, AppJourney.ME, "Ann")
        trip = ann.group("Trip", mapOf(carl.phone to "Carl", "+46702222222" to "Dora"))
    }
    private val server get() = standIn.server
    private lateinit var ann: StandInUser
    private val carl get() = standIn.carl
    private val trip get() = standIn.trip

    @Test fun createsSharesAndCopiesTheEasyJoinLinkThatErikJoinsBy() {
        val settings = openGroupSettings(AppJourney.startApp(), "Trip")
        settings.viewBinding.easyLinkContainer.performClick()
        val easy = AppJourney.next(GroupEasyJoinLinkActivity::class.java)
        // The easy-join screen's layout is the first child of the content view, so binding that
        // child gives typed access to its views.
        val binding = ActivityEasyjoinBinding.bind(easy.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0))
        AppJourney.waitUntil { binding.btnRequestLink.isShown }
        binding.btnRequestLink.performClick()
        AppJourney.waitUntil { binding.containerLinkActions.isShown }
        val link = binding.btnRequestLink.text.toString()
        assertTrue(link, link.startsWith("chatapp.example/dela/"))
        AppJourney.draw(easy, "chatsettings-04-easy-join-link")

        binding.button.performClick()
        AppJourney.idle()
        // The share button starts a chooser that wraps the actual send intent, and that inner
        // intent's EXTRA_TEXT holds the full link.
        val chooser = shadowOf(easy).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertEquals("https://$link", shared)
        binding.button2.performClick()
        AppJourney.idle()
        val clip = (easy.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(shared, clip.getItemAt(0).text.toString())

        val erik = StandInUser(server, "+46703333333", "Erik")
        // The code is the link's last path segment; for a link ending in /abc, the code posted is
        // abc.
        erik.call("POST", "/v1/code", mapOf("code" to shared.substringAfterLast('/'), "name" to "Erik"))
        // Read as Carl, who was a member from the start.
        assertTrue(erik.id in serverMembers(carl, trip))
    }

    @Test fun turningSharingOffAndOnAgainResetsTheEasyJoinLink() {
        // A join code made before the app starts, so sharing is on when settings open, and old is
        // the code that turning sharing off must void.
        val old = ann.call("POST", "/v2/conversations/$trip/code").getString("code")
        val chat = ChatSettingsSupport.openChat(AppJourney.startApp(), "Trip")
        // Settings are reopened from the same chat screen after first finishes, so the steps of
        // openGroupSettings are repeated on chat rather than starting the app again.
        fun settings(): GroupSettingsActivity {
            AppJourney.waitUntil { chat.supportActionBar?.customView?.findViewById<View>(R.id.actionbar_title_container) != null }
            chat.supportActionBar!!.customView.findViewById<View>(R.id.actionbar_title_container).performClick()
            return AppJourney.next(GroupSettingsActivity::class.java)
        }
        val first = settings()
        val share = first.viewBinding.sharePreferenceToggle
        AppJourney.waitUntil { share.isShown && share.switchView.isChecked }
        // Scrolls the toggle into view so that the drawing shows it.
        share.requestRectangleOnScreen(android.graphics.Rect(0, 0, share.width, share.height), true)
        AppJourney.draw(first, "chatsettings-07-share-group-toggle")
        share.container.performClick()
        // Off means the stored chat has no join code; only after that is the old code tried, and
        // the server must answer with success false.
        AppJourney.waitUntil { storedChat(trip)?.hasJoinCode == false }
        val erik = StandInUser(server, "+46703333333", "Erik")
        assertFalse(erik.call("POST", "/v1/code", mapOf("code" to old, "name" to "Erik")).getBoolean("success"))

        // Sharing on again, from the settings opened anew: a new link, which Erik joins by.
        first.finish()
        val again = settings()
        val toggle = again.viewBinding.sharePreferenceToggle
        // The new screen must show sharing off before the tap, or the tap would turn sharing off
        // instead of on.
        AppJourney.waitUntil { toggle.isShown && !toggle.switchView.isChecked }
        toggle.container.performClick()
        AppJourney.waitUntil { storedChat(trip)?.hasJoinCode == true }
        // The new code is read from the app's stored chat, and it must differ from old before Erik
        // posts it.
        val code = storedChat(trip)!!.getEasyJoin().code
        assertNotEquals(old, code)
        assertTrue(erik.call("POST", "/v1/code", mapOf("code" to code, "name" to "Erik")).getBoolean("success"))
        assertTrue(erik.id in serverMembers(carl, trip))
    }

    @Test fun showsTheGroupQrCode() {
        // The group has a join code (its easy-join link); its QR carries it.
        ann.call("POST", "/v2/conversations/$trip/code")
        val settings = openGroupSettings(AppJourney.startApp(), "Trip")
        settings.viewBinding.qrcodeJoin.performClick()
        val qr = AppJourney.next(GroupQRActivity::class.java)
        // The code counts as shown once a visible ImageView holds a bitmap drawable.
        AppJourney.waitUntil { views(qr.window.decorView).any { it is android.widget.ImageView && it.isShown && it.drawable is android.graphics.drawable.BitmapDrawable } }
        AppJourney.draw(qr, "chatsettings-05-group-qr")
        // On this small screen too, the code leaves room for its two buttons.
        listOf(R.id.share_qr_code, R.id.save_to_gallery).forEach { assertTrue(qr.findViewById<View>(it).height > 0) }
    }

    @Test fun hybridSettingsShowTheGroupsSmsNumberToSave() {
        // The hybrid row is off by remote default (on for Indonesian numbers); the app's debug menu forces it on.
        ForcedFeatureDebug(AppJourney.app).run {
            setForceEnabled("show_clear_chat_history", true)
            setForcedValue("show_clear_chat_history", "1")
        }
        // Carl gets the group's messages by SMS, so the group has an SMS number.
        carl.call("PUT", "/v1/conversations/$trip/users/${carl.id}", mapOf("sms_only" to "1"))
        val settings = openGroupSettings(AppJourney.startApp(), "Trip")
        AppJourney.waitUntil { settings.viewBinding.hybridSettingsContainer.isShown }
        settings.viewBinding.hybridSettingsContainer.performClick()
        val hybrid = AppJourney.next(HybridSettingsActivity::class.java)
        val binding = ActivityGroupSettingsHybridBinding.bind((hybrid.findViewById<android.view.ViewGroup>(android.R.id.content)).getChildAt(0))
        AppJourney.waitUntil { binding.contactBox.isShown }
        // The !! fails the test if the stored chat has no SMS number by the time the contact box
        // shows.
        val number = ChatSettingsSupport.storedChat(trip)!!.phoneNumber!!
        assertEquals("Trip", binding.groupName.text.toString())
        // The text must hold a number that starts with + and contain no null from a missing field.
        assertTrue(binding.contactText.text.toString(), binding.contactText.text.startsWith("Contact this number: +") && "null" !in binding.contactText.text)
        // The delivery choice is for accounts without an stid (ST2); Ann has one.
        assertFalse(binding.st2Hybrid.isShown)
        AppJourney.draw(hybrid, "chatsettings-06-hybrid-settings")
        binding.contactButton.performClick()
        // The contact button opens a dialog, and its views are read by id from its window.
        AppJourney.waitUntil { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView
        assertEquals("Trip", dialog.findViewById<TextView>(R.id.dialog_view_field_chat_name).text.toString())
        assertTrue(dialog.findViewById<TextView>(R.id.dialog_view_field_phone_number).text.isNotBlank())
        assertEquals("Save", dialog.findViewById<TextView>(R.id.button_save_phone_number).text.toString())
        assertEquals("Close", dialog.findViewById<TextView>(R.id.button_message_not_sent_close).text.toString())
        Home.drawWindow(dialog, "chatsettings-06b-hybrid-save-number")
        assertTrue(number.cleanPhoneNumber.startsWith("+4676"))
    }

    @Test fun leavingAGroupWithAnSmsNumberOffersDeletingTheChat() {
        // Ann gets the group's messages by SMS, so the group has an SMS number.
        ann.call("PUT", "/v1/conversations/$trip/users/${ann.id}", mapOf("sms_only" to "1"))
        val settings = openGroupSettings(AppJourney.startApp(), "Trip")
        // Leaving offers to delete the chat only for a group with an SMS number, so the tap waits
        // until the stored chat has one.
        AppJourney.waitUntil { ChatSettingsSupport.storedChat(trip)?.phoneNumber != null }
        settings.viewBinding.leaveButton.performClick()
        AppJourney.idle()
        // The sheet is found by its tag, and the cast fails the test if no fragment, or a fragment
        // of another type, holds that tag.
        val sheet = settings.supportFragmentManager.findFragmentByTag("DeleteHybridDialog") as DeleteHybridChatDialogFragment
        val dialog = sheet.dialog!!.window!!.decorView
        assertEquals(settings.getString(R.string.leave_name_group, "Trip"), dialog.findViewById<TextView>(R.id.title).text.toString())
        Home.drawWindow(dialog, "chatsettings-09-delete-hybrid")
        dialog.findViewById<View>(R.id.delete_btn).performClick()
        // Deleting must both finish settings and remove the chat from the app's database.
        AppJourney.waitUntil { settings.isFinishing && ChatSettingsSupport.storedChat(trip) == null }
    }

}
