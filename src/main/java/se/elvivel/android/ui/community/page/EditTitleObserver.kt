/*
 * Opens a text-input dialog prefilled with the current community title, with TitleValidator in its
 * options, and hands the confirmed text to TitleChangedObserver, which trims it for the view
 * model.
 */
package se.elvivel.android.ui.community.page

import se.elvivel.android.R
import se.elvivel.android.util.extensions.TextInputDialogOptions
import se.elvivel.android.util.extensions.showTextInputDialog

class EditTitleObserver(private val activity: CommunityPageActivity) : (String) -> Unit {
    override fun invoke(title: String) {
        val titleString = activity.getString(R.string.enter_community_title)
        val hintString = activity.getString(R.string.community_title)
        // A new validator is built for each dialog, bound to this activity for its error string.
        val validator = TitleValidator(activity)
        activity.showTextInputDialog(
            TextInputDialogOptions(titleString, title, hintString, 50, 5, validator),
            TitleChangedObserver(activity)
        )
    }
}
