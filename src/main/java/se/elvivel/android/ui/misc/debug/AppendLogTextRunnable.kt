/*
 * Appends text as a new line to the log view, rebuilding its full string.
 */
package se.elvivel.android.ui.misc.debug

class AppendLogTextRunnable(private val activity: DebugActivityV2, private val text: String) :
    Runnable {
    override fun run() {
        activity.viewBinding.textViewLogcat.text = activity.viewBinding.textViewLogcat.text.toString() + "\n" + text
    }
}
