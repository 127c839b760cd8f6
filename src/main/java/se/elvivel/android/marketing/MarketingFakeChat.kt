package se.elvivel.android.marketing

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

        /**
         * Ids are recomputed from the tags on each call; the same tag always gives the same id.
         */
        fun getChatIconRes(chatID: ChatID): Int {
            return when {
                MarketingChatType.fromTag("promos").chatId.value == chatID.value -> {
                    2131231425
                }
                MarketingChatType.fromTag("tips").chatId.value == chatID.value -> {
                    2131231424
                }
                else -> {
                    2131755008
                }
            }
        }

        fun isMarketingChat(chatIdToCheck: ChatID) : Boolean {
            // Marketing chat ids come from MarketingChatType, which never yields a positive value.
            return ChatID.isValidId(chatIdToCheck) && chatIdToCheck.value < 0
        }

        fun buildFakeUsers(currentUser: CurrentUser): ListUser {
            val friendUser = UserBuilder.createDefault()
                .build()
            val selfUser = UserBuilder()
                .setUserId(currentUser.userId)
                .setChatNickname(currentUser.nickname)
                .setUserKind(9)
                .setPhoneNumber(currentUser.phoneNumber)
                .setImage(
                    Image.ImageBuilder()
                        .setUrl(currentUser.imageUrl)
                        .setThumbnailUrl(currentUser.imageUrl)
                        .build()
                )
                .setIsSelf(true)
                .setFriend(false)
                .setBlockedStatus(BlockedStatus.NotBlocked)
                .build()

            // If both users share a userId, the self user overwrites the friend user in the map.
            val hashMap = hashMapOf(
                friendUser.userId to friendUser,
                selfUser.userId to selfUser
            )
            return ListUser(hashMap)
        }
    }

}
