/*
 * Shows the mute options only for text that is neither null nor blank, so "  " hides them.
 */
package se.elvivel.android.ui.common.userprofile

import se.elvivel.android.util.extensions.isNotNullOrBlank

class SetUpChatTextListener(
    private val viewModel: UserProfileViewModel,
) : (String?) -> Unit {
    override fun invoke(
        text: String?,
    ) {
        viewModel.showMuteOptions.value = text.isNotNullOrBlank()
    }
}
