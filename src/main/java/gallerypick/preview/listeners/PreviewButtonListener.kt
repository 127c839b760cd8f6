/*
 * Ends editing when a preview button is clicked: it calls finishEditing with false for action 0
 * and true for any other action, then closes the activity.
 */
package gallerypick.preview.listeners

import android.view.View
import se.elvivel.android.gallerypick.presentation.preview.PreviewActivity

class PreviewButtonListener(private val activity: PreviewActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            0 -> activity.presenter.finishEditing(false)
            else -> {
                activity.presenter.finishEditing(true)
            }
        }
        activity.finish()
    }
}
