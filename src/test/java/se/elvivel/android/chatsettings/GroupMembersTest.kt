/*
 * Tests group membership through the app, with the group Trip that the rule's setup block makes
 * holding Ann, Carl and Dora. Members are added through scanned, which answers the QR screen
 * started by the add-by-code row as if a code had been read; each add is confirmed by the server's
 * member list read as Carl. The members screen then removes one member by long press. A second
 * test checks what the add tap asks for when the current user has no phone number.
 */
package se.elvivel.android.chatsettings

import android.content.DialogInterface
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import se.elvivel.android.AppJourney
import se.elvivel.android.R
import se.elvivel.android.StandInRule
import se.elvivel.android.StandInUser
import se.elvivel.android.chatsettings.ChatSettingsSupport.openGroupSettings
import se.elvivel.android.chatsettings.ChatSettingsSupport.pressDialog
import se.elvivel.android.chatsettings.ChatSettingsSupport.row
import se.elvivel.android.chatsettings.ChatSettingsSupport.scanned
import se.elvivel.android.chatsettings.ChatSettingsSupport.serverMembers
import se.elvivel.android.chatsettings.ChatSettingsSupport.tapSheetRow
import se.elvivel.android.chatsettings.ChatSettingsSupport.texts
import se.elvivel.android.ui.chatsettings.groupmembers.GroupMembersActivity
import se.elvivel.librarycurrentuser.CurrentUser

/** Group members from the app's start: added by their QR codes from group settings, listed, one removed by a long press. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GroupMembersTest {
    @get:Rule val standIn = StandInRule(System.getProperty("cs.verbose") == null) {
        // Set during setup, before any screen can play a sound.
        ChatSettingsSupport.playableSounds()
        carl // made now (the rule makes Carl when first used)
        StandInUser(server, "+46702222222", "Dora")
        trip = StandInUser(server, AppJourney.ME, "Ann").group("Trip", mapOf(carl.phone to "Carl", "+46702222222" to "Dora"))
    }
    private val server get() = standIn.server
    private val carl get() = standIn.carl
    private val trip get() = standIn.trip

    @Test fun addsTwoMembersByTheirCodesAndRemovesOne() {
        val erik = StandInUser(server, "+46703333333", "Erik")
        val fia = StandInUser(server, "+46704444444", "Fia")
        val settings = openGroupSettings(AppJourney.startApp(), "Trip")
        // The trailing Unit makes the lambda a () -> Unit, as scanned expects, instead of
        // returning performClick's Boolean.
        val addByCode = { settings.viewBinding.addMembersQrPreferenceLink.performClick(); Unit }

        // The bar shows the group's name and size, each once.
        val bar = { texts(settings.findViewById(R.id.material_toolbar)) }
        // Three members: Ann, Carl and Dora.
        AppJourney.waitUntil { "3 members" in bar() }
        assertEquals(listOf("Trip", "3 members"), bar())
        scanned(settings, addByCode, erik.phone, "Erik")
        AppJourney.waitUntil { erik.id in serverMembers(carl, trip) }
        AppJourney.draw(settings, "chatsettings-02-member-added")
        scanned(settings, addByCode, fia.phone, "Fia")
        AppJourney.waitUntil { fia.id in serverMembers(carl, trip) }
        // Carl is in the group already: the server refuses him and the screen lists the failure.
        scanned(settings, addByCode, carl.phone, "Carl")
        // The refusal shows in a dialog whose texts include the already-in-chat message; pressing
        // its positive button closes it before the members screen opens.
        AppJourney.waitUntil {
            ShadowDialog.getShownDialogs().any { it.isShowing && settings.getString(R.string.error_user_already_in_chat) in texts(it.window!!.decorView) }
        }
        pressDialog(DialogInterface.BUTTON_POSITIVE)

        settings.viewBinding.showAllMembersButton.performClick()
        val members = AppJourney.next(GroupMembersActivity::class.java)
        // Both added members must be listed alongside Carl and Dora.
        AppJourney.waitUntil { listOf("Carl", "Dora", "Erik", "Fia").all { row(members.window.decorView, it) != null } }
        AppJourney.draw(members, "chatsettings-03-members")
        // The long press opens a sheet; its Remove from group row then asks for confirmation in a
        // dialog.
        row(members.window.decorView, "Erik")!!.performLongClick()
        tapSheetRow(members, "Remove from group")
        pressDialog(DialogInterface.BUTTON_POSITIVE)
        AppJourney.waitUntil { erik.id !in serverMembers(carl, trip) }
        // Fia stays, since only the long-pressed member is removed.
        assertTrue(fia.id in serverMembers(carl, trip))
        AppJourney.waitUntil { row(members.window.decorView, "Erik") == null }
    }

    @Test fun withoutAPhoneLoginAddMembersAsksToRegisterOrShareTheQrCode() {
        openGroupSettings(AppJourney.startApp(), "Trip").viewBinding.showAllMembersButton.performClick()
        val members = AppJourney.next(GroupMembersActivity::class.java)
        AppJourney.waitUntil { row(members.window.decorView, "Carl") != null }
        // Cleared only after the list has loaded, so that only the add tap runs without a phone
        // login.
        KoinJavaComponent.get<CurrentUser>(CurrentUser::class.java).phoneNumber = null // a login by a group's code
        members.viewBinding.contentNfc.performClick()
        AppJourney.idle()
        // The answer is the latest dialog's message, compared with the register-or-QR string.
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
        assertEquals(members.getString(R.string.group_add_members_register_or_qr), message)
    }
}
