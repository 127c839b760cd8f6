/*
 * Checks a proposed name: at least 3 characters must remain after stripUnsupportedCharacters. The
 * error message is always fetched and returned with the flag, so "ab" gives valid=false along with
 * that message.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import se.elvivel.android.R
import se.elvivel.android.app.stripUnsupportedCharacters
import se.elvivel.android.util.extensions.ValidationError

internal class NameValidator(
        private val activity: GroupSettingsActivity
) : (String) -> ValidationError {

    override fun invoke(text: String): ValidationError {
        val valid = text.stripUnsupportedCharacters()
                .length >= 3
        val message = activity.getString(
                R.string.min_length_error_emoji
        )

        return ValidationError(valid, message)
    }
}
