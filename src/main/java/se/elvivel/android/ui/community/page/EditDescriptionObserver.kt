/*
 * Opens a text-input dialog prefilled with the current community description and hands the
 * confirmed text to DescriptionChangedObserver, which trims it for the view model.
 */
package se.elvivel.android.ui.community.page

import se.elvivel.android.R
import se.elvivel.android.util.extensions.TextInputDialogOptions
import se.elvivel.android.util.extensions.showTextInputDialog

class EditDescriptionObserver(private val activity: CommunityPageActivity) : (String) -> Unit {
    override fun invoke(description: String) {
        val titleString = activity.getString(R.string.enter_community_description)
        val hintString = activity.getString(R.string.community_description)
        // Unlike the title dialog, these options carry no validator.
        activity.showTextInputDialog(
            TextInputDialogOptions(titleString, description, hintString, 200, 5),
            DescriptionChangedObserver(activity)
        )
    }
}
