/*
 * Wraps a marketing chat type tag. Types compare by the trimmed, lowercased tag, and a fixed chat
 * id is derived from it, so the same tag in any letter case maps to one chat.
 */
package se.elvivel.android.marketing

import java.io.Serializable
import kotlin.math.abs
import se.elvivel.android.domain.chat.ChatID

class MarketingChatType(val tag : String) : Serializable {

    val normalizedTag: String

    init {
        // Blank tags are rejected here with a RuntimeException, whereas fromTag maps null or blank
        // input to UNDEFINED instead of throwing.
        if (tag.isBlank())
            throw RuntimeException("Invalid chatTypeTag " + tag);
        normalizedTag = tag.trim().lowercase()
    }

    /**
     * This must stay below the init block, because Kotlin runs initializers in declaration order
     * and generateChatID reads normalizedTag.
     */
    val chatId : ChatID = generateChatID()

    // Stable negative id derived from the normalized tag
    private fun generateChatID() : ChatID {
        var hash = 1125899906842597L
        normalizedTag.forEach {
            hash = 31 * hash + it.code
        }
        // Negating the absolute value keeps the id at zero or below; Long.MIN_VALUE stays negative
        // through both steps.
        return ChatID(abs(hash) * -1)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other?.javaClass != javaClass)
            return false
        other as MarketingChatType
        if (normalizedTag != other.normalizedTag)
            return false

        return true
    }

    override fun hashCode(): Int {
        return normalizedTag.hashCode()
    }

    override fun toString() : String {
        return normalizedTag
    }

    companion object {

        fun fromTag(chatTypeTag: String?): MarketingChatType {
            return if (chatTypeTag.isNullOrBlank()) {
                UNDEFINED
            } else {
                MarketingChatType(chatTypeTag)
            }
        }

        val UNDEFINED: MarketingChatType = MarketingChatType("type_undefined")
    }
}
