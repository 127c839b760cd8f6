/*
 * Shows or hides every editing control on the community page from one flag: for the avatar, cover,
 * title and description, the edit icon's visibility and its button's clickability follow the same
 * value.
 */
package se.elvivel.android.ui.community.page

import androidx.core.view.isVisible

internal class EditControlsVisibilityObserver(val activity: CommunityPageActivity) : (Boolean) -> Unit {
    override fun invoke(visible: Boolean) {
        activity.viewBinding.editAvatarImage.isVisible = visible
        // Clickability is switched along with the icon so that a button does not take taps while
        // its edit icon is hidden.
        activity.viewBinding.editAvatarButton.isClickable = visible

        activity.viewBinding.editCoverImage.isVisible = visible
        activity.viewBinding.editCoverButton.isClickable = visible

        activity.viewBinding.communityTitleEdit.isVisible = visible
        activity.viewBinding.editTitleButton.isClickable = visible

        activity.viewBinding.communityDescriptionEdit.isVisible = visible
        activity.viewBinding.editDescriptionButton.isClickable = visible
    }
}
