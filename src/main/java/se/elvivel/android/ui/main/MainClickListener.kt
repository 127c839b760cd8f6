package se.elvivel.android.ui.main

import android.view.View

/**
 * Click listener for views of [MainActivity]; [kind] selects the action.
 */
class MainClickListener(private val activity: MainActivity, private val kind: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Kind 0 pops the share or add-to-group fragment. Any other kind calls retry on the inbox
        // view model.
        when (kind) {
            0 -> activity.popShareOrAddToGroupFragment()
            else -> activity.inboxViewModel.retry()
        }
    }
}
