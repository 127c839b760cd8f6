/*
 * On long press, copies the entire log view text to the system clipboard, writes it to Logcat too
 * and confirms with a toast.
 */
package se.elvivel.android.ui.misc.debug

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Toast
import se.elvivel.android.util.Logcat

class ClipboardCopyListener(private val activity: DebugActivityV2) : View.OnLongClickListener {

    override fun onLongClick(v: View?): Boolean {
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The log text serves as both the clip label and its content.
        val clip = ClipData.newPlainText(activity.viewBinding.textViewLogcat.text, activity.viewBinding.textViewLogcat.text)
        clipboard.setPrimaryClip(clip)
        Logcat.log(activity.viewBinding.textViewLogcat.text.toString())
        Toast.makeText(activity, "Text copied in clipboard", Toast.LENGTH_LONG).show()
        // Returning true marks the long press as consumed.
        return true
    }
}
