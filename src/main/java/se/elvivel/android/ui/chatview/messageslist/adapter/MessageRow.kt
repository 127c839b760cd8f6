/*
 * Base for one row of the chat message list. It pairs an optional message and chat with a
 * MessageRowType whose numeric code selects ordering keys, grouping and status handling.
 * createViewHolder inflates layoutRes and wraps it through viewHolderFactory. bind then updates
 * view-holder state and the selection background before handing off to the subclass's bindContent.
 * The lazy identifier, orderingTime and orderingId come from computeIds and also feed equals and
 * hashCode, while isContinuationOf and isNewDay compare the row's message with a neighbour.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter

import android.text.TextUtils
import android.text.format.DateUtils
import android.view.LayoutInflater

import androidx.recyclerview.widget.RecyclerView

import java.io.Serializable

import org.joda.time.DateTime

import se.elvivel.android.R
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.message.ListMessages
import se.elvivel.android.domain.message.Message
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.RowMessageViewHolderBase

abstract class MessageRow<VH : RowMessageViewHolderBase>(
        open val messageRowType: MessageRowType,
        open val message: Message?,
        open val chat: Chat?) : Serializable {
    /**
     * Starts empty and takes part in equals and hashCode, so rows that differ only in these
     * messages are unequal.
     */
    val messages: ListMessages = ListMessages(ArrayList())
    var showDivider: Boolean = false
    var isSelected: Boolean = false
    var isEdited: Boolean = false
    var showTimestamp: Boolean = false
    var isPinned: Boolean = false
    var isHeaderShown: Boolean = false
    var isEditable: Boolean = false
    var isFirstInGroup: Boolean = false
    var isFirstUnread: Boolean = false
    var isVisible: Boolean = true
    var isPinnedMessageRow: Boolean = false
    val rowType: MessageRowType
        get() = messageRowType
    abstract val layoutRes: Int

    /**
     * Each of the three lazy keys calls computeIds on its first read and then keeps the value. For
     * row types other than 3, 4, 5 and 7, the message must be non-null by then or the read throws
     * NullPointerException.
     */
    val identifier: Long by lazy {
        computeIds(messageRowType, message).identifier
    }
    val orderingTime: Long by lazy {
        computeIds(messageRowType, message).orderingTime
    }
    val orderingId: Long by lazy {
        computeIds(messageRowType, message).orderingId
    }

    abstract val viewHolderFactory: ViewHolderFactory

    /**
     * The view is inflated with attachToRoot false so RecyclerView can attach it itself. The cast
     * to VH is unchecked, so a factory that returns the wrong holder type fails later, where the
     * holder is used as VH.
     */
    fun createViewHolder(parent: RecyclerView): VH {
        val factory = viewHolderFactory
        val itemView = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
        @Suppress("UNCHECKED_CAST")
        val viewHolder = factory.create(itemView) as VH

        return viewHolder
    }

    fun bind(viewHolder: VH, highlighted: Boolean, showDivider: Boolean) {
        viewHolder.message = message
        viewHolder.isHighlighted = showTimestamp
        this.showDivider = showDivider

        // Without a content container the background is left untouched. When highlighted, the
        // animator loses its listeners before it is cancelled, so its cancel and end callbacks do
        // not run. Resource 0 clears the background.
        viewHolder.contentContainer?.run {
            if (highlighted) {
                viewHolder.animator?.removeAllListeners()
                viewHolder.animator?.cancel()
                viewHolder.animator = null
                setBackgroundResource(R.drawable.selected_message_selector)
            } else {
                setBackgroundResource(0)
            }
        }

        // bindContent runs last so the subclass sees the message and divider flag already set.
        bindContent(viewHolder)
    }

    abstract fun bindContent(viewHolder: RowMessageViewHolderBase)

    /**
     * Returns the absolute gap in display-time milliseconds, or 0 when either message is missing.
     * For example, messages two minutes apart give 120000.
     */
    fun timeDifference(other: Message?): Long {
        return if (other != null && message != null) {
            Math.abs(other.getDisplayTime().millis - (message?.getDisplayTime()?.millis ?: 0))
        } else 0
    }

    /**
     * Compares the derived keys, the mutable grouping and edit flags, the messages list, message,
     * chat and row type. hashCode mixes the same keys and flags, so changing a flag while a row
     * sits in a hash-based collection changes its hash.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as MessageRow<*>

        if (identifier != other.identifier) return false
        if (orderingTime != other.orderingTime) return false
        if (orderingId != other.orderingId) return false
        if (isFirstInGroup != other.isFirstInGroup) return false
        if (isFirstUnread != other.isFirstUnread) return false
        if (isEdited != other.isEdited) return false
        if (messages != other.messages) return false
        if (message != other.message) return false
        if (chat != other.chat) return false
        if (messageRowType != other.messageRowType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = identifier.hashCode()
        result = 31 * result + orderingTime.hashCode()
        result = 31 * result + orderingId.hashCode()
        result = 31 * result + (message?.hashCode() ?: 0)
        result = 31 * result + messageRowType.hashCode()
        result = 31 * result + messages.messages.hashCode()
        result = 31 * result + if (isFirstInGroup) 1 else 0
        result = 31 * result + if (isFirstUnread) 1 else 0
        result = 31 * result + if (isEdited) 1 else 0
        result = 31 * result + (chat?.hashCode() ?: 0)
        return result
    }

    /**
     * Holds the three keys computeIds returns; data-class equality covers all three.
     */
    data class MessageRowIds(
            val orderingTime: Long,
            val orderingId: Long,
            val identifier: Long) {

        override fun toString(): String {
            return "MessageRowIds(" +
                    "orderingTime=$orderingTime" +
                    ", orderingId=$orderingId" +
                    ", identifier=$identifier" +
                    ")"
        }
    }

    /**
     * Row type codes 0 and 2 to 7 never continue another row. Otherwise both messages must exist,
     * and neither may carry an event attachment. They must also differ in localDbId, share userId
     * and channel code, and lie less than ten minutes apart. Nine minutes gives true; exactly ten
     * gives false.
     */
    fun isContinuationOf(other: Message?): Boolean {
        fun computeContent(other: Message): Boolean {
            // Takes a non-null snapshot of the row's message, shadowing the property.
            val message = message ?: return false
            if (other.hasEventAttachment()) return false
            if (this.message?.hasEventAttachment() == true) {
                return false
            }
            if (this.message?.messageIds?.localDbId == other.messageIds.localDbId) {
                return false
            }
            val userId = this.message?.userId == other.userId
            val messageChannel = (this.message?.channel?.code == other.channel?.code)
            val messageTimeWithinRange = Math.abs(other.getDisplayTime().millis - (message.getDisplayTime().millis)) < DateUtils.MINUTE_IN_MILLIS * 10
            return if (userId && messageChannel && messageTimeWithinRange) {
                true
            } else {
                false
            }
        }
        return when (messageRowType.rowTypeCode) {
            0, 3, 4, 5, 2, 6, 7 -> false
            else -> {
                if (other == null || this.message == null) false
                else computeContent(other)
            }
        }
    }

    /**
     * A missing neighbour always starts a new day. With avatars shown, so does a change of sender,
     * even within one day. Status rows and rows without a message never do. Otherwise the two
     * messages are compared by day of year and year in Joda's default time zone, so day 100 of two
     * different years still counts as new.
     */
    fun isNewDay(other: Message?, showAvatars: Boolean): Boolean {
        if (other == null) return true
        if (showAvatars && message?.userId != other.userId) return true
        if (message == null || isStatusRow) return false
        val timeA = DateTime(message!!.getDisplayTime().millis)
        val timeB = DateTime(other.getDisplayTime().millis)
        return timeA.dayOfYear().get() != timeB.dayOfYear().get()
                || timeA.year().get() != timeB.year().get()
    }

    fun hasMessageText(): Boolean = if (message != null)
        /**
         * Valid only on MessageRowChatBubble with a non-null message. Any other subclass throws
         * ClassCastException.
         */
        !TextUtils.isEmpty((this as MessageRowChatBubble).message!!.text)
    else false

    /**
     * Codes 70 and 71 mark special rows.
     */
    val isSpecialRow: Boolean
        get() = messageRowType.rowTypeCode == 70
                || messageRowType.rowTypeCode == 71
    /**
     * Status codes are 2, 3, 4, 6, 7 and 8, and isNewDay reports no new day for any of them.
     */
    val isStatusRow: Boolean
        get() = messageRowType.rowTypeCode == 3
                || messageRowType.rowTypeCode == 2
                || messageRowType.rowTypeCode == 4
                || messageRowType.rowTypeCode == 6
                || messageRowType.rowTypeCode == 7
                || messageRowType.rowTypeCode == 8

    /**
     * Example with display time 1000, remoteServerId 20 and localDbId 7: type 1 gives (1001, 20,
     * 7), type 2 gives (999, 19, -7), type 6 gives (1001, 21, -103), and any unlisted type gives
     * (1000, 20, 7). Types 3, 4, 5 and 7 use fixed negative keys and ignore the message, so they
     * may be built without one.
     */
    private fun computeIds(rowType: MessageRowType, message: Message?): MessageRowIds {
        return when (rowType.rowTypeCode) {
            1 -> MessageRowIds(message!!.getDisplayTime().millis + 1,
                    message.messageIds.remoteServerId,
                    message.messageIds.localDbId
            )
            2 -> {
                return MessageRowIds(message!!.getDisplayTime().millis - 1,
                        message.messageIds.remoteServerId - 1,
                        -message.messageIds.localDbId
                )
            }
            3 -> MessageRowIds(-100, -100, -100)
            4 -> MessageRowIds(-101, -101, -101)
            5 -> MessageRowIds(-102, -102, -102)
            6 -> MessageRowIds(message!!.getDisplayTime().millis + 1,
                    message.messageIds.remoteServerId + 1,
                    -103
            )
            7 -> MessageRowIds(-103, -103, -103)
            else -> MessageRowIds(message!!.getDisplayTime().millis, message.messageIds.remoteServerId, message.messageIds.localDbId)
        }
    }
}
