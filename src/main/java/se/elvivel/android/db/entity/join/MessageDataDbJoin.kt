package se.elvivel.android.db.entity.join

import se.elvivel.android.db.entity.ChatUserDbEntity
import se.elvivel.android.db.entity.DlrDbEntity
import se.elvivel.android.db.entity.MessageDbEntity
import se.elvivel.android.db.entity.StoryEntity

/**
 * One message with what it shows: its sender with block status, the quoted message (matched by
 * message_quoted_server_id in the same chat), mentions stored under its server id
 * (mentionsEntity) and those stored only under its local row id (mentionUserEntities, e.g. while
 * it is unsent), reactions, for a story reply the story and its author, and the delivery reports
 * of its chat.
 */
class MessageDataDbJoin(
    val messageDbEntity: MessageDbEntity,
    val blockStatus: UserBlockStatusDbJoin?,
    val parentMessageEntity: MessageDbEntity?,
    val mentionsEntity: List<MentionUserEntity>,
    val mentionUserEntities: List<MentionUserEntity>,
    val reactionsEntity: List<ReactionUserEntity>,
    val storyDbEntity: StoryEntity?,
    val chatUserDbEntity: ChatUserDbEntity?,
    val dlrs: List<DlrDbEntity> = emptyList(),
) {
    val message: MessageDbEntity get() = messageDbEntity
}
