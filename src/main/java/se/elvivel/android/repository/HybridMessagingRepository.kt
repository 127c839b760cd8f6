/*
 * Exposes the inbox chats stored in the database as a flow of chat headers, and each emission is
 * mapped by InboxChatsMappedFlow using this repository's currentUser.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.Flow
import se.elvivel.android.db.StDb
import se.elvivel.android.domain.chatheader.ChatHeader
import se.elvivel.librarycurrentuser.CurrentUser

class HybridMessagingRepository(
    val db: StDb,
    val currentUser: CurrentUser
) {
    fun getInboxChats(): Flow<List<ChatHeader>> = InboxChatsMappedFlow(db.mainDao().observeInboxChats(false), this)
}
