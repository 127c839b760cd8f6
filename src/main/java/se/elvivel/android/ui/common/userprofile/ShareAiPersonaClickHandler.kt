/*
 * Callback that stores the tapped persona name in the view model's showLeaveChat.
 */
package se.elvivel.android.ui.common.userprofile

internal class ShareAiPersonaClickHandler(
    private val viewModel: UserProfileViewModel,
) : (String) -> Unit {
    override fun invoke(personaName: String) {
        viewModel.showLeaveChat.value = personaName
    }
}
