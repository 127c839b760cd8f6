package se.elvivel.android.home

import android.app.Activity
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.ActionBarContextView
import androidx.appcompat.widget.ActionMenuView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import org.koin.java.KoinJavaComponent
import se.elvivel.android.AppJourney
import se.elvivel.android.R
import se.elvivel.android.db.StDb
import se.elvivel.android.repository.Repository
import se.elvivel.android.ui.main.MainActivity

/** Shared steps of the home-screen tests: the inbox list on the main screen and its rows. */
object Home {
    val repository: Repository get() = KoinJavaComponent.get(Repository::class.java)

    /** The inbox list of the main screen. */
    fun inboxList(main: MainActivity): RecyclerView? =
        main.window.decorView.findViewById(R.id.list_conversation)

    /** The contacts picker's rows (ContactsSelectionActivity, for a group's members or a story's people): name to row. */
    fun pickerRows(picker: Activity): Map<String, se.elvivel.android.ui.chatcreation.userselection.ContactsSelectionAdapter.ChatCreationViewHolder> {
        val list = picker.findViewById<RecyclerView>(R.id.recycler_view)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it) as se.elvivel.android.ui.chatcreation.userselection.ContactsSelectionAdapter.ChatCreationViewHolder }
            .associateBy { it.nameText.text.toString() }
    }

    /** The rows now shown: title to the row view. */
    fun rows(main: MainActivity): Map<String, View> {
        AppJourney.idle()
        val list = inboxList(main) ?: return emptyMap()
        Home.layOut(list)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .filter { it.findViewById<TextView>(R.id.conversation_name) != null }
            .associateBy { it.findViewById<TextView>(R.id.conversation_name).text.toString() }
    }

    /** Waits until the inbox shows a row for each of [titles]. */
    fun waitForRows(main: MainActivity, vararg titles: String): Map<String, View> {
        var rows = emptyMap<String, View>()
        AppJourney.waitUntil(30_000) { rows = rows(main); titles.all { it in rows } }
        return rows
    }

    fun counter(row: View): String? = row.findViewById<TextView>(R.id.counter_update).let {
        if (it.visibility == View.VISIBLE) it.text.toString() else null
    }

    /** Long-presses the inbox row [title], as a user selecting it. */
    fun longPress(main: MainActivity, title: String) {
        rows(main).getValue(title).performLongClick()
        AppJourney.idle()
    }

    /** The menu of the action mode a selection opened (its items: the bar's buttons and its overflow). */
    fun actionMenu(activity: Activity): Menu {
        AppJourney.idle()
        val bar = find(activity.window.decorView) { it is ActionBarContextView && it.isShown }
            ?: throw AssertionError("no action mode is shown")
        return (find(bar) { it is ActionMenuView } as ActionMenuView).menu
    }

    /** Taps the action [id] of the selection's menu, which must be offered. */
    fun tapAction(activity: Activity, id: Int) {
        val menu = actionMenu(activity)
        check(menu.findItem(id).isVisible) { "${menu.findItem(id).title} is not offered" }
        menu.performIdentifierAction(id, 0)
        AppJourney.idle()
    }

    fun find(view: View, test: (View) -> Boolean): View? {
        if (test(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), test)?.let { return it }
        return null
    }

    /** Taps the row showing [text] in the list sheet shown under [tag]. */
    fun pickFromSheet(activity: androidx.fragment.app.FragmentActivity, tag: String, text: String) {
        AppJourney.idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag(tag) as androidx.fragment.app.DialogFragment
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.list)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { find(it) { v -> v is TextView && v.text.toString() == text } != null }
        row.performClick()
        AppJourney.idle()
    }

    /** Types [number] into the chat creation screen's search chips and confirms it, as the keyboard's done key does. */
    fun enterNumber(creation: Activity, number: String) {
        val chips = creation.findViewById<se.elvivel.android.chipsview.ChipsView>(R.id.chips_view)
        chips.editText.setText(number)
        chips.editText.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE)
        AppJourney.idle()
    }

    /** Fills the name the shown add-contact dialog asks for, and confirms it. */
    fun answerNameDialog(name: String) {
        val root = org.robolectric.shadows.ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }
            .lastOrNull { it.findViewById<View>(R.id.name_input) != null }
            ?: throw AssertionError("no name dialog: " + org.robolectric.shadows.ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.javaClass.name })
        root.findViewById<TextView>(R.id.name_input).text = name
        root.findViewById<View>(R.id.button).performClick()
        AppJourney.idle()
    }

    /** Hands the result [finished] set back to the screen that started it (the platform's part). */
    fun returnResult(caller: Activity, finished: Activity) {
        val shadow = org.robolectric.Shadows.shadowOf(finished)
        check(finished.isFinishing) { "${finished.javaClass.simpleName} did not finish" }
        org.robolectric.Shadows.shadowOf(caller).receiveResult(finished.intent, shadow.resultCode, shadow.resultIntent)
        AppJourney.idle()
    }

    /** Draws a dialog's window (not part of the activity's) to target/screens/[name].png. */
    fun drawWindow(root: View, name: String) {
        AppJourney.idle()
        val bitmap = android.graphics.Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), android.graphics.Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(bitmap))
        java.io.File("target/screens").apply { mkdirs() }.resolve("$name.png").outputStream().use {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
        }
    }

    /** Lays [list] out again where it stands, so rows bound since the last frame are there. */
    fun layOut(list: View) {
        list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
        list.layout(list.left, list.top, list.right, list.bottom)
    }
}

/**
 * The platform's TaskStackBuilder starts its stack with Instrumentation.execStartActivitiesAsUser, which Robolectric
 * does not record; this records the stack's screens as the other start calls are (tests using it name it in @Config).
 */
@org.robolectric.annotation.Implements(android.app.Instrumentation::class)
class TaskStackInstrumentation : org.robolectric.shadows.ShadowInstrumentation() {
    @org.robolectric.annotation.Implementation
    protected fun execStartActivitiesAsUser(
        who: android.content.Context, contextThread: android.os.IBinder?, token: android.os.IBinder?, target: Activity?,
        intents: Array<android.content.Intent>, options: android.os.Bundle?, userId: Int,
    ): Int {
        execStartActivities(who, contextThread, token, target, intents, options)
        return 0
    }
}
