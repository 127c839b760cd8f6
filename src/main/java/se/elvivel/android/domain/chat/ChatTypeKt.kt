/*
 * Maps a chat type code to its icon drawable, and JvmName lets Java call it through ChatTypeKt.
 * ONE_SIGNAL reuses the group icon, codes 1, 7 and 8 share one icon, and any unlisted code gets
 * the join-link icon.
 */
@file:JvmName("ChatTypeKt")

package se.elvivel.android.domain.chat

import se.elvivel.android.R

fun getChatIconRes(chatType: Int): Int {
    return when(chatType) {
        ChatTypes.PRIVATE -> R.drawable.ic_private_chat
        ChatTypes.GROUP -> R.drawable.ic_group_chat
        ChatTypes.BROADCAST -> R.drawable.ic_marketing_chat
        ChatTypes.FIRST_TIME_CHAT -> R.drawable.ic_preview_chat
        ChatTypes.ACTION_TEXT_MESSAGE_V3 -> R.drawable.ic_migration_chat
        ChatTypes.ONE_SIGNAL -> R.drawable.ic_group_chat
        ChatTypes.AI_BUSINESS -> R.drawable.ic_ai_business
        1, ChatTypes.BROADCAST_MARKETING, 8 -> R.drawable.ic_ayphone_chat
        // drawable resource id for chat type 30
        30 -> R.drawable.ic_chat_type_30
        else -> R.drawable.ic_join_chat_link
    }
}
