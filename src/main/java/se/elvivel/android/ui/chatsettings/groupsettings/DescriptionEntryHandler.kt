/*
 * Stores an entered value as the chat's externalId through the activity's view model, and skips
 * the save when the value is unchanged.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import se.elvivel.android.domain.chat.Chat

internal class DescriptionEntryHandler(
        private val activity: GroupSettingsActivity
) : (String) -> Unit {

    override fun invoke(value: String) = activity.getViewModel().run {
        if (value != chat.externalId) {
            val builder = chat.builder
            builder.externalId = value
            saveGroup(Chat(builder))
        }
    }
}
