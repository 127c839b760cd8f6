/*
 * Reformats what the user types into a date field as DD/MM/YYYY by stripping non-digits, keeping
 * at most eight digits and inserting slashes. Every edit reaches afterTextChanged, which rebuilds
 * the text, writes it back into the field and moves the cursor to the end. lastText holds the last
 * written value, so the change caused by that write returns early instead of looping. onComplete
 * gets the text once it is ten characters long and null otherwise.
 */
package se.elvivel.android.util.extensions

import android.text.Editable
import android.text.TextWatcher
import com.google.android.material.textfield.TextInputEditText

class DateFormatTextWatcher(
    private val editText: TextInputEditText,
    private val onComplete: (String?) -> Unit
) : TextWatcher {
    /**
     * Also used to detect deletion: input shorter than the last written value counts as deleting.
     */
    private var lastText = ""

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val currentText = s.toString()
        if (currentText == lastText) return

        val isDeleting = s != null && s.length < lastText.length
        // A typed slash pads a one-digit part, e.g. "5/" gives day "05" plus a trailing slash, so
        // "05/".
        val hasSlash = s?.lastOrNull() == '/'
        val digitsOnly = currentText.replace("\\D".toRegex(), "")

        val formatted = buildString {
            val maxLength = minOf(digitsOnly.length, 8)
            val day = digitsOnly.substring(0, minOf(2, maxLength))
            if (day.isNotEmpty()) {
                append(if (hasSlash) day.padWithLeadingZero() else day)
            }

            if (maxLength >= 3) {
                append("/")
                val month = digitsOnly.substring(2, minOf(4, maxLength))
                if (month.isNotEmpty()) {
                    append(if (hasSlash) month.padWithLeadingZero() else month)
                }
            }

            if (maxLength >= 5) {
                append("/")
                val year = digitsOnly.substring(4, minOf(8, maxLength))
                append(year)
            }

            // Add trailing slash when:
            // 1. User explicitly typed a slash, OR
            // 2. We just completed day/month section (but not during deletion)
            val shouldAddSlash = (digitsOnly.isNotEmpty() && hasSlash) || (!isDeleting && (maxLength == 2 || maxLength == 4))
            if (shouldAddSlash) {
                append("/")
            }
        }

        lastText = formatted
        editText.setText(formatted)
        editText.setSelection(formatted.length)

        if (formatted.length == 10) {
            onComplete(formatted)
        } else onComplete (null)
    }
}
