/*
 * Settings for a text input dialog, where validation by default accepts any text with an empty
 * error.
 */
package se.elvivel.android.util.extensions

data class TextInputDialogOptions(
    val title: String,
    val currentValue: String? = null,
    val hint: String? = null,
    val maxLength: Int = 29,
    val minLength: Int,
    val validation: (text: String) -> ValidationError = { ValidationError(true, "") }
)
