/*
 * Value object for a delivery-report action on one message in one chat; equals and hashCode both
 * cover chat ID, message ID and report type.
 */
package se.elvivel.android.domain

import se.elvivel.android.domain.chat.ChatID

class ActionSendDlr(val chatID: ChatID, val messageId: Long, val dlrType: DlrType) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is ActionSendDlr) {
            if (chatID != other.chatID) return false
            return if (messageId != other.messageId) false else dlrType == other.dlrType
        }
        return false
    }

    override fun hashCode(): Int {
        var result = chatID.hashCode()
        // Folds the 64-bit ID into 32 bits by XORing its high half into its low half; for example
        // 0x100000002 becomes 3.
        result = 31 * result + (messageId xor messageId.ushr(32)).toInt()
        result = 31 * result + dlrType.hashCode()
        return result
    }
}
