/*
 * Pairs a chat with the local country, both fixed at construction.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.domain.Country
import se.elvivel.android.domain.chat.Chat

data class GroupPhoneNumberInfoDialogData(
    val chat: Chat,
    val localCountry: Country
)
