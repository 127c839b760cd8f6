/*
 * Looks up the stored persona details for the selected user's stid. It publishes their description
 * to personaLink, then passes their join link to the callback.
 */
package se.elvivel.android.ui.common.userprofile

internal class PersonaLinkLambda(
    private val viewModel: UserProfileViewModel,
    private val callback: (personaJoinLink: String?) -> Unit,
) {
    suspend fun loadPersonaLink() {
        // Needs selectedUser to be set and to carry an stid; the !! throws otherwise.
        val personaData = viewModel.aiPersonasRepository.aiPersonaDao.getPersonaDetailsForStid(viewModel.getSelectedUser().stid!!)

        viewModel.personaLink.setValue(personaData.personaDescription)

        callback.invoke(personaData.joinLink)
    }
}
