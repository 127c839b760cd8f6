/*
 * Immutable chat flags copied once from a mutable ChatFlagsBuilder: three booleans and the integer
 * dlrVisibility, which Chat.isDlr treats as visible when it is above zero. equals and hashCode use
 * all four values, so flags built from builders holding equal values are equal.
 */
package se.elvivel.android.domain.chat

import java.io.Serializable

class ChatFlags(chatFlagsBuilder: ChatFlagsBuilder) : Serializable {
    val globalUsername: Boolean
    val immutableSettings: Boolean
    val external: Boolean
    val dlrVisibility: Int
    /**
     * Alias of immutableSettings, with no value of its own.
     */
    val restricted: Boolean get() = immutableSettings

    init {
        globalUsername = chatFlagsBuilder.globalUsername
        immutableSettings = chatFlagsBuilder.immutableSettings
        external = chatFlagsBuilder.external
        dlrVisibility = chatFlagsBuilder.dlrVisibility
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is ChatFlags) return false
        val that = o
        return if (globalUsername != that.globalUsername) false else if (immutableSettings != that.immutableSettings) false else if (external != that.external) false else dlrVisibility == that.dlrVisibility
    }

    override fun hashCode(): Int {
        var result = if (globalUsername) 1231 else 1237
        result = 31 * result + if (immutableSettings) 1231 else 1237
        result = 31 * result + if (external) 1231 else 1237
        result = 31 * result + dlrVisibility
        return result
    }

    class ChatFlagsBuilder : Serializable {
        var globalUsername = false
        var immutableSettings = false
        var external = false
        var dlrVisibility = 0
    }

    class ChatDlrStatus : Serializable
}
