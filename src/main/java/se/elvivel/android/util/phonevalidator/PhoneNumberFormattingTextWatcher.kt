/*
 * Formats a phone field as the user types, using libphonenumber's as-you-type formatter for the
 * region with the country calling code prefixed. afterTextChanged does the work: it strips a
 * leading zero, feeds each non-separator of "+<countryCode><text>" to the formatter, cuts the
 * prefix off again and writes the result back into the field. beforeTextChanged and onTextChanged
 * turn formatting off when the user deletes or types a separator, and it stays off until the field
 * is emptied. isUpdating stops the watcher from reacting to its own replace.
 */
package se.elvivel.android.util.phonevalidator

import android.telephony.PhoneNumberUtils
import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import com.google.i18n.phonenumbers.AsYouTypeFormatter
import com.google.i18n.phonenumbers.PhoneNumberUtil

class PhoneNumberFormattingTextWatcher(regionCode: String?, private val countryCode: String) :
    TextWatcher {
    /**
     * Set when the user edits separators by hand, and cleared only once the field is empty.
     */
    private var stopFormatting: Boolean = false
    private var isUpdating: Boolean = false
    /**
     * requireNotNull throws IllegalArgumentException at construction when regionCode is null.
     */
    private val formatter: AsYouTypeFormatter = requireNotNull(regionCode).let {
        PhoneNumberUtil
            .getInstance()
            .getAsYouTypeFormatter(it)
    }

    @Synchronized
    override fun afterTextChanged(phoneEditable: Editable) {
        if (stopFormatting) {
            // Restart the formatting when all texts were clear.
            stopFormatting = phoneEditable.isNotEmpty()
            return
        }

        if (isUpdating) {
            return
        }

        // Local variable for reading to the formatter.
        var phoneText: CharSequence = phoneEditable

        // A leading zero is stripped before formatting and put back afterwards.
        var startsWithZero = false
        if (phoneText.isNotEmpty()) {
            val firstPart = phoneText[0]
            if (firstPart == "0".first()) {
                startsWithZero = true
                // For example, "0701" is formatted as "701", so with countryCode "46" the
                // formatter sees "+46701".
                phoneText = phoneText.drop(1)
            }
        }

        // The formatter is fed the number with the country code prefixed.
        val e164Representation = "+$countryCode$phoneText"
        val lastCursorPosition = Selection.getSelectionEnd(phoneText) - 1
        var newNationalNumber: String? = null

        // Use AsYouTypeFormatter to format the national number.
        formatter.clear()

        var formattedNumber: String? = null
        var lastNonSeparator = 0.toChar()
        var hasCursor = false

        val len = e164Representation.length
        // Each non-separator is fed one step late: the previous one is input when the next is
        // found. As a result, the last non-separator at or before lastCursorPosition is the one
        // input with its position remembered.
        for (i in 0 until len) {
            val curChar = e164Representation[i]
            if (PhoneNumberUtils.isNonSeparator(curChar)) {
                if (lastNonSeparator.code != 0) {
                    formattedNumber = if (hasCursor) {
                        formatter.inputDigitAndRememberPosition(lastNonSeparator)
                    } else {
                        formatter.inputDigit(lastNonSeparator)
                    }
                    hasCursor = false
                }
                lastNonSeparator = curChar
            }
            if (i == lastCursorPosition) {
                hasCursor = true
            }
        }

        // Feeds the final pending character, which the loop never inputs.
        if (lastNonSeparator.code != 0) {
            formattedNumber = if (hasCursor) {
                formatter.inputDigitAndRememberPosition(lastNonSeparator)
            } else {
                formatter.inputDigit(lastNonSeparator)
            }
        }

        if (formattedNumber != null) {
            // Drops the "+" and the country code, then any leading separators; for example, with
            // countryCode "46" a result of "+46 70-123" becomes "70-123".
            newNationalNumber = formattedNumber.substring(countryCode.length + 1)
                .trimStart { !PhoneNumberUtils.isNonSeparator(it) }
        }

        // If we start with zero, we re-add this as a last step (won't affect formatting)
        val replaceResult = when {
            startsWithZero -> {
                "0$newNationalNumber"
            }
            else -> {
                newNationalNumber
            }
        }

        if (replaceResult != null) {
            // Guards the replace, which fires this watcher's callbacks again on the same Editable.
            isUpdating = true
            phoneEditable.replace(0, phoneEditable.length, replaceResult, 0, replaceResult.length)
            isUpdating = false
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        if (isUpdating) {
            return
        }
        // count is the number of characters about to be replaced from start. If any of them is a
        // separator, the user is removing formatting by hand.
        if (stopFormatting || count <= 0) {
            return
        }

        for (i in start until start + count) {
            if (!PhoneNumberUtils.isNonSeparator(s[i])) {
                stopFormatting = true
                formatter.clear()
                return
            }
        }
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (isUpdating) {
            return
        }
        // Here count is the number of newly inserted characters, so a typed separator also turns
        // formatting off.
        if (stopFormatting || count <= 0) {
            return
        }

        for (i in start until start + count) {
            if (!PhoneNumberUtils.isNonSeparator(s[i])) {
                stopFormatting = true
                formatter.clear()
                return
            }
        }
    }
}
