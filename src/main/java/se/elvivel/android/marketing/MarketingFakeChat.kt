/*
 * Supplies helpers for marketing chats, whose ids are the non-positive values derived from a
 * MarketingChatType tag. The helpers pick an icon by id, tell marketing ids apart from others, and
 * build the two-user list such a chat shows. The class itself only adds the chat type tag to a
 * Chat.
 */
package se.elvivel.android.marketing

import se.elvivel.android.R
import se.elvivel.android.domain.Image
import se.elvivel.android.domain.ListUser
import se.elvivel.android.domain.chat.BlockedStatus
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.chat.ChatBuilder
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.user.UserBuilder
import se.elvivel.librarycurrentuser.CurrentUser

class MarketingFakeChat(val chatTypeTag: MarketingChatType, builder: ChatBuilder): Chat(builder) {

    companion object {

        fun getChatIconRes(chatID: ChatID): Int {
            return when {
                // The promos and tips ids are rebuilt from their tags on each call and compared by
                // raw value; any other id gets the launcher icon.
                MarketingChatType.fromTag("promos").chatId.value == chatID.value -> {
                    R.drawable.ic_marketing_promos
                }
                MarketingChatType.fromTag("tips").chatId.value == chatID.value -> {
                    R.drawable.ic_marketing_tips
                }
                else -> {
                    R.mipmap.ic_launcher
                }
            }
        }

        fun isMarketingChat(chatIdToCheck: ChatID) : Boolean {
            // Ids from MarketingChatType are never positive, so a negative value marks a marketing
            // chat.
            return ChatID.isValidId(chatIdToCheck) && chatIdToCheck.value < 0
        }

        fun buildFakeUsers(currentUser: CurrentUser): ListUser {
            val friendUser = UserBuilder.createDefault()
                .build()
            val selfUser = UserBuilder().apply {
                userId = currentUser.userId
                chatNickname = currentUser.nickname
                userKind = 9
                phoneNumber = currentUser.phoneNumber
                image = Image.ImageBuilder().apply {
                    url = currentUser.imageUrl
                    thumbnailUrl = currentUser.imageUrl
                }.build()
                isSelf = true
                isFriend = false
                blockedStatus = BlockedStatus.NotBlocked
            }.build()

            // The map is keyed by userId, so if the current user's id equals the default user's
            // id, hashMapOf keeps only the later self entry.
            val hashMap = hashMapOf(
                friendUser.userId to friendUser,
                selfUser.userId to selfUser
            )
            return ListUser(hashMap)
        }
    }

}
