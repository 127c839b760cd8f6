/*
 * Immutable, serializable record tied to a ChatID. It is assembled from a DlrBuilder that is
 * filled either by hand or from a DlrDbEntity. The constructor copies the builder fields and
 * rejects a userId of zero.
 */
package se.elvivel.android.domain

import se.elvivel.android.communication.model.MissingBuilderValueException
import se.elvivel.android.db.entity.DlrDbEntity
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.message.MessageChannel
import java.io.Serializable

open class Dlr(builder: DlrBuilder) : Serializable {

    val chatId: ChatID = builder.chatId
    val userId: Long
    val sourceChannel: MessageChannel = builder.sourceChannel
    val targetChannel: MessageChannel = builder.targetChannel
    val createdTime: Long = builder.createdTime
    val readTime: Long = builder.readTime
    val sentTime: SupertextTime = builder.sentTime
    val deliveredTime: SupertextTime = builder.deliveredTime

    /**
     * Runs after the property initializers above. So an unset lateinit builder field fails first,
     * with UninitializedPropertyAccessException. Only exactly 0 is rejected; negative IDs pass.
     */
    init {
        if (builder.userId == 0L) {
            throw MissingBuilderValueException("Invalid user ID")
        }

        this.userId = builder.userId
    }

    /**
     * chatId is fixed at construction and the other fields are mutable. Both channels and both
     * SupertextTime fields must be set before a Dlr is built.
     */
    class DlrBuilder {
        val chatId: ChatID
        lateinit var sourceChannel: MessageChannel
        lateinit var targetChannel: MessageChannel
        var userId: Long = 0L
        var createdTime: Long = 0L
        var readTime: Long = 0L
        lateinit var sentTime: SupertextTime
        lateinit var deliveredTime: SupertextTime

        constructor(id: ChatID) {
            chatId = id
        }

        /**
         * Fills every field from the entity and uses messageServerId as userId. A stored row whose
         * messageServerId is 0 therefore makes the Dlr constructor throw.
         */
        constructor(dlrDbEntity: DlrDbEntity) : this(ChatID(dlrDbEntity.chatId)) {
            sourceChannel = MessageChannel.fromCode(dlrDbEntity.channelType)
            targetChannel = MessageChannel.fromCode(dlrDbEntity.channelTypeOther)
            userId = dlrDbEntity.messageServerId
            createdTime = dlrDbEntity.messageLocalId
            readTime = dlrDbEntity.status
            sentTime = SupertextTime(dlrDbEntity.sentTime)
            deliveredTime = SupertextTime(dlrDbEntity.deliveredTime)
        }


    }
}
