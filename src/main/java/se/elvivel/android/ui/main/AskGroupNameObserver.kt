/*
 * Takes an emitted value, casts it to the chat options, and shows a name dialog. The dialog's
 * confirm callback then passes both the options and the name to the inbox view model. The group is
 * created only inside that callback, so creation waits on the dialog.
 */
package se.elvivel.android.ui.main

import se.elvivel.android.R
import se.elvivel.android.app.stripUnsupportedCharacters
import se.elvivel.android.ui.chatcreation.ChatCreationOptions
import se.elvivel.android.util.extensions.TextInputDialogOptions
import se.elvivel.android.util.extensions.ValidationError
import se.elvivel.android.util.extensions.showTextInputDialog

/**
 * Prompts for a group name, then creates an empty group with the emitted options.
 */
internal class AskGroupNameObserver(private val activity: MainActivity) : (Any) -> Unit {
    override fun invoke(value: Any) {
        // Throws ClassCastException if the observed value is anything other than
        // ChatCreationOptions, because the parameter is typed Any.
        val t = value as ChatCreationOptions
        // Accepts 5 to 50 characters, and at least 3 must remain after stripUnsupportedCharacters.
        activity.showTextInputDialog(
                TextInputDialogOptions(
                        title = activity.getString(R.string.group_name),
                        maxLength = 50,
                        minLength = 5,
                        validation = { text ->
                            val isValidText = text.stripUnsupportedCharacters().length >= 3
                            ValidationError(isValidText, activity.getString(R.string.min_length_error_emoji))
                        }
                )
        ) { name ->
            activity.inboxViewModel.createEmptyGroup(t, name)
        }
    }
}
