/*
 * Pairs a chat id with a community id and an optional channel id.
 */
package se.elvivel.android.ui.community.page

import se.elvivel.android.domain.chat.ChatID

data class ActivityLogData(val chatId: ChatID, val communityId: String, val channelId: String? = null)
