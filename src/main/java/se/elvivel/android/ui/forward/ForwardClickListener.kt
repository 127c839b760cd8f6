/*
 * Handles a button in ForwardActivity: mode 0 opens chat creation with the options for mode 1 and
 * closes the activity, and any other mode asks the view model to forward the selected rows.
 */
package se.elvivel.android.ui.forward

import android.view.View
import se.elvivel.android.ui.chatcreation.ChatCreationActivity
import se.elvivel.android.ui.chatcreation.ChatCreationOptions

class ForwardClickListener(
    private val activity: ForwardActivity,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                ChatCreationActivity.start(
                    activity, ChatCreationOptions.fromMode(1)
                )
                activity.finish()
            }
            else -> activity.viewModel.finalizeActionsExecution()
        }

    }
}
