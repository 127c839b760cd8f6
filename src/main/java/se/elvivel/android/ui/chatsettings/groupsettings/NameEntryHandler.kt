/*
 * Saves an entered group name through the activity's view model. It rebuilds the Chat from its
 * builder only when the name actually changed.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import se.elvivel.android.domain.chat.Chat

internal class NameEntryHandler(
        private val activity: GroupSettingsActivity
) : (String) -> Unit {

    override fun invoke(value: String) = activity.getViewModel().run {
        if (value != chat.name) {
            val builder = chat.builder
            builder.name = value
            saveGroup(Chat(builder))
        }
    }
}
