package se.elvivel.android.chatsettings

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.koin.java.KoinJavaComponent
import org.robolectric.shadows.ShadowDialog
import se.elvivel.android.AppJourney
import se.elvivel.android.R
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.repository.Repository
import se.elvivel.android.ui.chatsettings.groupsettings.GroupSettingsActivity
import se.elvivel.android.ui.chatview.ChatViewActivity

/** The way to the chat settings screens for their tests: the inbox row, the chat's toolbar, the rows. */
object ChatSettingsSupport {
    fun views(root: View): List<View> =
        if (root is ViewGroup) listOf(root) + (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else listOf(root)

    fun texts(root: View): List<String> = views(root).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }

    fun shownText(activity: Activity, text: String): TextView? =
        views(activity.window.decorView).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == text }

    /** The list row (a RecyclerView's child) that shows [text]. */
    fun row(root: View, text: String): View? {
        var v: View = views(root).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == text } ?: return null
        while (v.parent !is RecyclerView) v = v.parent as? View ?: return null
        return v
    }

    /** Waits for the inbox row [name], taps it, and builds the chat screen it starts. */
    fun openChat(main: Activity, name: String): ChatViewActivity {
        AppJourney.waitUntil { row(main.window.decorView, name) != null }
        row(main.window.decorView, name)!!.performClick()
        return AppJourney.next(ChatViewActivity::class.java)
    }

    /** The chat screen's title in the toolbar, tapped: a group's settings open. */
    fun openGroupSettings(main: Activity, name: String): GroupSettingsActivity {
        val chat = openChat(main, name)
        AppJourney.waitUntil { chat.supportActionBar?.customView?.findViewById<View>(R.id.actionbar_title_container) != null }
        chat.supportActionBar!!.customView.findViewById<View>(R.id.actionbar_title_container).performClick()
        return AppJourney.next(GroupSettingsActivity::class.java)
    }

    /** The dialog shown last, and its button [which] (DialogInterface.BUTTON_*) pressed. */
    fun pressDialog(which: Int) {
        AppJourney.idle()
        when (val dialog: Dialog? = ShadowDialog.getLatestDialog()) {
            is androidx.appcompat.app.AlertDialog -> dialog.getButton(which).performClick()
            is android.app.AlertDialog -> dialog.getButton(which).performClick()
            else -> error("no alert dialog: $dialog")
        }
        AppJourney.idle()
    }

    /** The text dialog shown last: [text] typed into its field, then OK pressed. */
    fun enterText(text: String): androidx.appcompat.app.AlertDialog {
        AppJourney.idle()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.findViewById<android.widget.EditText>(R.id.editText)!!.setText(text)
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        AppJourney.idle()
        return dialog
    }

    /** The chat as the stand-in keeps it for [user] (GET /v2/conversations/{id}). */
    fun serverChat(user: se.elvivel.android.StandInUser, id: Long): org.json.JSONObject =
        user.call("GET", "/v2/conversations/$id").let { it.optJSONObject("conversation") ?: it }

    /** The ids of the chat's members that the stand-in still counts (not removed). */
    fun serverMembers(user: se.elvivel.android.StandInUser, id: Long): Set<Long> {
        val users = serverChat(user, id).getJSONArray("users")
        return (0 until users.length()).map { users.getJSONObject(it).getJSONObject("user") }
            .filter { it.optLong("deleted_at") == 0L }.map { it.getLong("user_id") }.toSet()
    }

    /**
     * The QR screen that [tap] started scans [phone] with the device's camera: its answer (the scanned number
     * and name, as the QR screens give it) comes back to [activity] under the request code it started with.
     */
    fun scanned(activity: Activity, tap: () -> Unit, phone: String, name: String) {
        tap()
        AppJourney.idle()
        val qr = generateSequence { org.robolectric.Shadows.shadowOf(activity).nextStartedActivityForResult }
            .first { it.intent.component?.className?.contains(".qr.") == true }
        val answer = android.content.Intent()
            .putExtra(se.elvivel.android.ui.qr.personal.EXTRA_SCANNED_CODE_KEY, se.elvivel.librarycurrentuser.PhoneNumber.create(phone) as java.io.Serializable)
            .putExtra(se.elvivel.android.ui.qr.personal.EXTRA_DISPLAY_NAME_KEY, name)
        org.robolectric.Shadows.shadowOf(activity).receiveResult(qr.intent, Activity.RESULT_OK, answer)
        AppJourney.idle()
    }

    /** The shown bottom sheet's (or any window's) row with [text], tapped. */
    fun tapSheetRow(activity: androidx.fragment.app.FragmentActivity, text: String) {
        AppJourney.idle()
        fun all(fm: androidx.fragment.app.FragmentManager): List<androidx.fragment.app.Fragment> =
            fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
        val sheet = all(activity.supportFragmentManager).filterIsInstance<androidx.fragment.app.DialogFragment>().last { it.dialog?.isShowing == true }
        val label = views(sheet.dialog!!.window!!.decorView).filterIsInstance<TextView>().first { it.text.toString() == text }
        var v: View = label
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
        AppJourney.idle()
    }

    /** Sounds play as on a device (Robolectric's MediaPlayer plays only sources it was given a length for). */
    fun playableSounds() = org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider { org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0) }

    /** The chat as the app's database holds it now. */
    fun storedChat(id: Long): Chat? = KoinJavaComponent.get<Repository>(Repository::class.java).getChat(ChatID(id))
}
