/*
 * Validates a community title. It passes only when at least 3 characters remain after unsupported
 * characters are stripped, so a 2-character title fails. The min-length error string is attached
 * to the result whether or not the title passes.
 */
package se.elvivel.android.ui.community.page

import se.elvivel.android.R
import se.elvivel.android.app.stripUnsupportedCharacters
import se.elvivel.android.util.extensions.ValidationError

internal class TitleValidator(val activity: CommunityPageActivity) : (String) -> ValidationError {
    override fun invoke(title: String): ValidationError {
        return ValidationError(
            title.stripUnsupportedCharacters().length >= 3,
            activity.getString(R.string.min_length_error_emoji)
        )
    }
}
