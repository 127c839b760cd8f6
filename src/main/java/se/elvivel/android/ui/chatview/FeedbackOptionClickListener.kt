/*
 * Reports a feedback choice and closes its dialog: actions 0, 1 and 2 pick GOOD, CONFUSING and
 * FRUSTRATING, and every other value picks NOT_NOW; the choice is delivered before the dialog is
 * dismissed.
 */
package se.elvivel.android.ui.chatview

import android.view.View
import androidx.appcompat.app.AlertDialog

class FeedbackOptionClickListener(val onSelection: (FallbackFeedbackType) -> Unit,
								  val dialog: AlertDialog,
								  val action: Int) : View.OnClickListener {
	override fun onClick(v: View) {
		when (action) {
			0 -> (FallbackFeedbackType.GOOD).let{
				onSelection.invoke(it)
				dialog.dismiss()
			}
			1 -> (FallbackFeedbackType.CONFUSING).let{
				onSelection.invoke(it)
				dialog.dismiss()
			}
			2 -> (FallbackFeedbackType.FRUSTRATING).let{
				onSelection.invoke(it)
				dialog.dismiss()
			}
			else -> (FallbackFeedbackType.NOT_NOW).let{
				onSelection.invoke(it)
				dialog.dismiss()
			}
		}
	}
}
