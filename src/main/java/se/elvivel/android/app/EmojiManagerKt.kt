/*
 * Tests whether a string is made only of emoji, and strips characters outside common text
 * categories; both rest on EmojiCompat and the emojiRegex below.
 */
@file:JvmName("EmojiManagerKt")

package se.elvivel.android.app

import androidx.emoji2.text.EmojiCompat

@JvmField
val emojiRegex = Regex("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]")

fun String?.isEmojiOnly(): Boolean {
    val input = this?.trim() ?: ""
    if (input.isBlank()) return false

    var i = 0
    while (i < input.length) {
        val codePoint = input.codePointAt(i)
        // Steps past both chars of a surrogate pair: for a single emoji of string length 2, i goes
        // from 0 to 2 in one step.
        i += Character.charCount(codePoint)

        // Skip zero-width joiner, female/male signs and variation selector-16
        if (codePoint == 0x200D || codePoint == 0x2640 || codePoint == 0x2642 || codePoint == 0xFE0F) {
            continue
        }

        var isValidEmoji = true
        
        // If EmojiCompat is not initialised or not loaded, get or hasEmojiGlyph throws, and the
        // catch turns that into false.
        try {
            val char = Character.toChars(codePoint).joinToString("")
            if (!EmojiCompat.get().hasEmojiGlyph(char)) {
                isValidEmoji = false
            }
        } catch (t: Throwable) {
            t.printStackTrace()
            isValidEmoji = false
        }
        
        if (!isValidEmoji) return false
    }
    return true
}

fun String.stripUnsupportedCharacters(): String {
    // Removes all characters that are not letters, marks, numbers, punctuation, separators,
    // format characters, surrogates or whitespace
    return if (emojiRegex.containsMatchIn(this)) {
        this.replace(emojiRegex, "")
    } else {
        this
    }
}
