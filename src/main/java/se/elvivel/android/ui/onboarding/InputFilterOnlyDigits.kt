/*
 * Strips every non-digit from text being typed or pasted into a field.
 */
package se.elvivel.android.ui.onboarding

import android.text.InputFilter
import android.text.Spanned

class InputFilterOnlyDigits : InputFilter {
    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence {
        var output = ""
        // Only the inserted range is scanned and existing text is kept; for example, "1a2" becomes
        // "12".
        for (i in start until end) {
            val c = source[i]
            if (Character.isDigit(c)) {
                output += c
            }
        }
        return output
    }
}
