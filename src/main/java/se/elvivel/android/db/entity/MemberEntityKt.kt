/*
 * Converts a community member from the API into a new ChatUserDbEntity for the given chat, copying
 * its ids, names, avatar links and flags.
 */
package se.elvivel.android.db.entity

import se.elvivel.android.domain.api.CommunityMemberApi
import se.elvivel.android.domain.chat.ChatID

fun CommunityMemberApi.toChatUserEntity(chatId: ChatID): ChatUserDbEntity {
    return ChatUserDbEntity().apply {
        displayName = UserInChatEntityID.buildId(userOldId, chatId.value)
        name = userStid
        conversationId = chatId.value
        avatarUrl = userName
        description = avatar?.url
        status = avatar?.thumbnail
        isOnline = isAdmin
        userId = userOldId
        // rank is 0 when the member has the app and 1 otherwise.
        rank = if (userHasApp) 0 else 1
    }
}
