/*
 * Room-annotated delivery record with value equality over all eight constructor fields; fromDlr
 * builds one from a domain Dlr.
 */
package se.elvivel.android.db.entity

import androidx.room.Entity

import se.elvivel.android.domain.Dlr

@Entity
class DlrDbEntity(
        val chatId: Long,
        val messageServerId: Long,
        val messageLocalId: Long,
        val sentTime: Long,
        val channelType: Int,
        val status: Long,
        val deliveredTime: Long,
        val channelTypeOther: Int) {

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        // Because this compares javaClass instead of using an is check, an instance of any
        // subclass never equals a DlrDbEntity.
        if (o == null || javaClass != o.javaClass) return false

        val that = o as DlrDbEntity

        if (chatId != that.chatId) return false
        if (messageServerId != that.messageServerId) return false
        if (messageLocalId != that.messageLocalId) return false
        if (sentTime != that.sentTime) return false
        if (channelType != that.channelType) return false
        if (status != that.status) return false
        if (deliveredTime != that.deliveredTime) return false
        return channelTypeOther == that.channelTypeOther
    }

    override fun hashCode(): Int {
        // Each Long is folded to 32 bits by xoring it with its upper half. For example,
        // 0x1_0000_0002 gives 2 xor 1 = 3. The folded fields are then combined with multiplier 31
        // in the same order that equals checks them.
        var result = (chatId xor chatId.ushr(32)).toInt()
        result = 31 * result + (messageServerId xor messageServerId.ushr(32)).toInt()
        result = 31 * result + (messageLocalId xor messageLocalId.ushr(32)).toInt()
        result = 31 * result + (sentTime xor sentTime.ushr(32)).toInt()
        result = 31 * result + channelType
        result = 31 * result + (status xor status.ushr(32)).toInt()
        result = 31 * result + (deliveredTime xor deliveredTime.ushr(32)).toInt()
        result = 31 * result + channelTypeOther
        return result
    }

    companion object {
        fun fromDlr(dlr: Dlr): DlrDbEntity {
            // A null sentTime or deliveredTime is stored as 0, while a null sourceChannel or
            // targetChannel throws NullPointerException through !!.
            return DlrDbEntity(
                    dlr.chatId.value,
                    dlr.userId,
                    dlr.createdTime,
                    dlr.sentTime?.millis ?: 0L,
                    dlr.sourceChannel!!.code,
                    dlr.readTime,
                    dlr.deliveredTime?.millis ?: 0L,
                    dlr.targetChannel!!.code)
        }
    }

}
