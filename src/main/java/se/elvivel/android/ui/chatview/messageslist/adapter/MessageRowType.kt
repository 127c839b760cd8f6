/*
 * Identifies a message row kind by an integer code plus two mutable flags, pinned and hidden.
 * Equality and hash cover all three, using the 1231/1237 constants of Boolean hashing, so flipping
 * a flag changes both.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter

import java.io.Serializable

class MessageRowType(val rowTypeCode: Int) : Serializable {

    var isPinnedType: Boolean = false
    var isHiddenType: Boolean = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other.javaClass != MessageRowType::class.java) return false
        val that = other as MessageRowType
        return (this.rowTypeCode == that.rowTypeCode
                && this.isPinnedType == that.isPinnedType
                && this.isHiddenType == that.isHiddenType)
    }

    override fun hashCode(): Int {
        var result = rowTypeCode
        result = 31 * result + if (isPinnedType) 1231 else 1237
        result = 31 * result + if (isHiddenType) 1231 else 1237
        return result
    }

    companion object
}
