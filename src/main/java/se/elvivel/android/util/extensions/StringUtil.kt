/*
 * String helpers for copying to the clipboard with feedback, converting between strings and
 * Unicode code points, and removing unwanted characters or extra whitespace.
 */
package se.elvivel.android.util.extensions

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import se.mitarix.utils.vibrate
import se.elvivel.android.R

fun String.copyToClipboard(context: Context, showMessage: Boolean = true) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
    val clip = ClipData.newPlainText(this, this)
    clipboard?.setPrimaryClip(clip)
    if (showMessage)
        Toast.makeText(context, R.string.message_copied_to_clipboard, Toast.LENGTH_SHORT).show()
    // The vibration runs even when showMessage is false.
    context.vibrate(20L)
}

fun codePointsToString(codePoints: IntArray): String {
    val builder = StringBuilder()
    for (codePoint in codePoints) {
        builder.append(Character.toChars(codePoint))
    }
    return builder.toString()
}

fun String.stripNonNumeric(): String {
    // Keeps digits and dots only, e.g. "$3.50" becomes "3.50" and "12,5" becomes "125".
    return Regex("[^\\d.]").replace(this, "")
}

fun String.splitCodePoints(): ArrayList<String> {
    val emoticons = ArrayList<String>()
    var index: Int
    var i = 0
    // Steps by code point, so a surrogate pair such as an emoji stays one element and i advances
    // by one or two chars.
    while (i < length) {
        index = codePointAt(i)
        emoticons.add(String(Character.toChars(index)))
        i += Character.charCount(index)
    }
    return emoticons
}

/**
 * Newlines become spaces and each run of whitespace becomes one space, e.g. "a\n\n b" gives "a b".
 */
fun String.collapseWhitespace(): String =
    replace("\n"," ").replace(Regex("\\s+")," ")
