/*
 * Either builds an SMS group creation command and posts it with the country's command number, or
 * sets a hard warning. In the warning case, source mode also clears the selected contacts. The
 * repository's country setting supplies the command number that gates the SMS path.
 */
package se.elvivel.android.ui.chatcreation

import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.util.extensions.isNotNullOrBlank

private suspend fun processRequestResult(self: ChatCreationViewModel, groupName: String) {

    val countrySetting = self.chatCreationRepository.db.countrySetting()
    val countryCode = countrySetting.commandNumber

    // The SMS path needs SMS groups enabled for the user, contact mode, a non-blank command number
    // and a phone number on every selected contact. An empty selection passes the last check. If
    // any check fails, control falls through to the warning.
    if (self.currentUser.isSmsGroupsEnabled() && self.options.isContactMode && countryCode.isNotNullOrBlank() && self.selectedContacts.map { it.phoneNumber }
            .none { it == null }) {
        val contactsList = self.selectedContacts.joinToString(",") { contact ->
            val phoneNumber = contact.phoneNumber!!
            phoneNumber.phoneNumberCountry + " " + phoneNumber.phoneNumberNational
        }
        val currentPhone = self.currentUser.phoneNumber.normalizeInput()
        val normalizedGroupName = groupName.normalizeInput().trim()
        val groupNameWithTrailingComma =
            if (normalizedGroupName.isNotBlank()) "$normalizedGroupName," else normalizedGroupName
        // For group name " Team " and current phone P, this gives "/agroup Team,P,<country>
        // <national>,…". A blank name drops both the name and its comma.
        val commandTxt = "/agroup $groupNameWithTrailingComma$currentPhone,$contactsList"
        self.unsupportedCountry.postEvent(
            ChatCreationViewModel.CreateSMSGroupData(
                countryCode = countryCode,
                groupCreationCmd = commandTxt
            )
        )
        // Returning here keeps the hard warning from being set as well.
        return
    }

    self.hardWarning.value =
        ChatCreationViewModel.HardWarning(self.resourceProvider.getString(R.string.group_chat_limit), false)
    if (self.options.isSourceMode) {
        self.clearSelectedContacts()
    }
}
