/*
 * Copies the description of the AI persona matching the selected user's stid into personaLink,
 * then shows the mute options. stid must be non-null.
 */
package se.elvivel.android.ui.common.userprofile

class SetUpChatCoroutine(
    private val viewModel: UserProfileViewModel,
) {
    suspend operator fun invoke(
    ) {
        viewModel.personaLink.value = viewModel.aiPersonasRepository.mainDao
            .getAiPersonaById(viewModel.selectedUser.stid!!).personaDescription
        viewModel.showMuteOptions.value = true
    }
}
