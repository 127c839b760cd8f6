/*
 * Flattens a User into a ChatUserDbEntity row for one chat, storing each field in a column named
 * for something else. UserBuilder.fromDbEntity reads the same columns back, so the two mappings
 * must change together. isSelf, activeStories, blockedStatus and muteType are not stored.
 */
package se.elvivel.android.domain.user

import se.elvivel.android.db.entity.ChatUserDbEntity
import se.elvivel.android.db.entity.UserInChatEntityID
import se.elvivel.android.domain.chat.ChatID

fun User.toChatUserDbEntity(chatId: ChatID) = ChatUserDbEntity().also {
    it.userId = this.userId
    it.name = this.stid
    it.conversationId = chatId.value
    // Must come after the userId and conversationId assignments, because the row id is built from
    // them.
    it.id = UserInChatEntityID.buildId(it.userId, it.conversationId)
    it.avatarUrl = this.chatNickname
    it.avatarThumbnailUrl = this.username ?: ""

    it.coverUrl = (this.email?.email ?: "")
    it.coverThumbnailUrl = (this.phoneNumber?.cleanPhoneNumber ?: "")

    it.lastSeen = this.remoteId
    it.rank = this.accountType
    it.description = (this.image?.getFullUrl() ?: "")
    it.status = (this.image?.getThumbnailUrl() ?: "")
    it.locale = (this.image?.fallbackUrl ?: "")
    it.isOnline = this.isFriend
    it.isBlocked = this.hasAiPersona
    it.isFollowing = this.aiPersonaEnabled
    it.followersCount = this.muteSetting
    it.followingCount = this.muteDuration
    it.isVerified = this.isVerified
    it.updatedAt = this.expiresAt
    it.version = this.userKind
    it.lastActiveAt = this.lastSeen
}
