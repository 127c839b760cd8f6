package se.elvivel.android.app

import android.app.Application
import android.text.SpannedString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The emoji rules of text input: characters outside letters, marks, numbers, punctuation and
 * separators are stripped, and the filter keeps anything that isn't emoji-only. With no emoji
 * font loaded, nothing counts as emoji, so all input is kept.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EmojiFilterTest {

    @Test fun unsupportedCharactersAreStrippedAndTextIsKept() {
        assertEquals("ab", "a+b".stripUnsupportedCharacters())
        assertEquals("hi ", "hi \uD83D\uDE00".stripUnsupportedCharacters())
        assertEquals("Hej, 12!", "Hej, 12!".stripUnsupportedCharacters())

        assertFalse("   ".isEmojiOnly())
        assertFalse((null as String?).isEmojiOnly())
        assertFalse("\uD83D\uDE00".isEmojiOnly())

        val filter = EmojiFilter()
        assertNull(filter.filter("hello", 0, 5, SpannedString(""), 0, 0))
        assertNull(filter.filter("\uD83D\uDE00", 0, 2, SpannedString("\uD83D\uDE00"), 2, 2))
    }
}
