package se.elvivel.android.db.entity.join

import se.elvivel.android.db.entity.MentionEntity
import se.elvivel.android.db.entity.MessageDbEntity
import se.elvivel.android.db.entity.ReactionEntity

/**
 * A message with its reactions, its mentions and the message it quotes; the reminder lists read
 * these. reactionUsers holds the mentions of the quoted message.
 */
class MessageReactionsDbJoin(
    val message: MessageDbEntity,
    val attachments: List<ReactionEntity>,
    val reactions: List<MentionEntity>,
    val reactionUsers: List<MentionEntity>,
    val parent: MessageDbEntity?,
)
