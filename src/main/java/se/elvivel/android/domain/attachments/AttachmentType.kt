/*
 * Attachment kinds identified by a name string, with predefined constants, lookup by name, and an
 * emoji and a localized label for display. Equality uses the name alone, so any instance carrying
 * a known name behaves like its constant.
 */
package se.elvivel.android.domain.attachments

import android.content.Context
import se.elvivel.android.R
import java.io.Serializable

/**
 * Deserialized copies are new instances. The when branches below compare with equals, so they
 * still match the constants because equals looks only at typeName.
 */
class AttachmentType(
    val typeName: String
) : Serializable {

    /**
     * Returns the attachment emoji as a string (may be more than one character in length)
     */
    fun getEmoji() = when (this) {
        // IMAGE and GIF share one code point, as do AUDIO and MORSE. Kinds with no branch, such as
        // DOODLE or LINK, yield an empty string.
        IMAGE, GIF -> codePointToString(0x1F4F7)
        AUDIO -> codePointToString(0x1F3A4)
        MORSE -> codePointToString(0x1F3A4)
        VIDEO -> codePointToString(0x1F3A5)
        STICKER -> codePointToString(0x1F3AD)
        FILE -> codePointToString(0x1F4C4)
        VCARD -> codePointToString(0x1F4C7)
        LOCATION -> codePointToString(0x1F4CD)
        STORY -> codePointToString(0x21A9)
        else -> ""
    }

    /**
     * EMPTY, DOODLE, EVENT, YO_PING and LINK have no branch here and get an empty label.
     */
    fun getLabel(context: Context) = when (this) {
        IMAGE -> context.getString(R.string.image)
        GIF -> context.getString(R.string.gif)
        AUDIO -> context.getString(R.string.audio)
        MORSE -> context.getString(R.string.morse)
        VIDEO -> context.getString(R.string.video)
        STICKER -> context.getString(R.string.sticker)
        FILE -> context.getString(R.string.file)
        VCARD -> context.getString(R.string.vcard)
        LOCATION -> context.getString(R.string.location)
        STORY -> context.getString(R.string.story)
        else -> ""
    }

    companion object {
        val EMPTY = AttachmentType("")
        val IMAGE = AttachmentType("image")
        val GIF = AttachmentType("gif")
        val DOODLE = AttachmentType("doodle")
        val EVENT = AttachmentType("event")
        val STICKER = AttachmentType("sticker")
        val VIDEO = AttachmentType("video")
        val AUDIO = AttachmentType("audio")
        val MORSE = AttachmentType("morse")
        val FILE = AttachmentType("file")
        val VCARD = AttachmentType("vcard")
        val YO_PING = AttachmentType("yo-ping")
        val LINK = AttachmentType("link")
        val LOCATION = AttachmentType("location")
        val STORY = AttachmentType("story")
        val ALL = listOf(
            EMPTY,
            IMAGE,
            GIF,
            DOODLE,
            EVENT,
            STICKER,
            VIDEO,
            AUDIO,
            MORSE,
            FILE,
            VCARD,
            YO_PING,
            LINK,
            LOCATION,
            STORY
        )

        /**
         * Code points above 0xFFFF become a surrogate pair, so the result can be two chars long.
         */
        fun codePointToString(unicode: Int) = String(Character.toChars(unicode))

        /**
         * Matches exactly and case-sensitively against ALL: fromName("video") returns VIDEO, while
         * fromName("Video") or any unknown name returns EMPTY.
         */
        fun fromName(s: String): AttachmentType {
            return ALL.firstOrNull { it.typeName == s } ?: EMPTY
        }
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AttachmentType) {
            return false
        }

        if (typeName != other.typeName) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        return typeName.hashCode()
    }


}
