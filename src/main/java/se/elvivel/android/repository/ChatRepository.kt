/*
 * Writes server chats, their users and their messages into the Room database through MainDao.
 * saveChatsAndMessages first reads the previous chat rows and the stored last-read timestamps. In
 * one transaction it then writes each chat, its remaining messages, its last message and its
 * members. Last, it hands every collected chat user to saveChatUsers. A contacts sync follows only
 * after the transaction completes. saveMessage stores a single message response.
 */
package se.elvivel.android.repository

import androidx.collection.LongSparseArray
import androidx.room.withTransaction
import com.google.gson.JsonElement
import org.json.JSONArray
import org.json.JSONObject
import se.elvivel.android.communication.model.ApiListMessages
import se.elvivel.android.communication.model.ApiChat
import se.elvivel.android.db.dao.MainDao
import se.elvivel.android.db.entity.ChatDbEntity
import se.elvivel.android.db.entity.ChatUserDbEntity
import se.elvivel.android.db.entity.ContactDbEntity
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.message.ListMessages
import se.elvivel.android.domain.user.toChatUserDbEntity
import se.elvivel.android.phonebook.AccountManagerPhoneBookSyncModule
import se.elvivel.android.repository.saveInDatabase.DatabaseSaverRepository
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarycurrentuser.PhoneNumber

class ChatRepository(
    private val mainDao: MainDao,
    private val localPersistentRepository: LocalPersistentRepository,
    private val databaseSaverRepository: DatabaseSaverRepository,
    private val messageRepository: MessageRepository,
    private val accountManagerPhoneBookSyncModule: AccountManagerPhoneBookSyncModule,
    private val dbTransactionExecutor: DbTransactionExecutor,
) {
    /**
     * Keys the rows returned by deleteAllCommunityEntities by cleaned phone number, where a later
     * duplicate replaces an earlier one. Each user is matched on coverThumbnailUrl; on a match the
     * user object itself takes the trimmed displayName and the email. All users are then inserted,
     * matched or not.
     */
    suspend fun saveChatUsers(users: List<ChatUserDbEntity>) {
        val oldContacts = hashMapOf<String?, ContactDbEntity>().apply {
            val oldContacts = mainDao.deleteAllCommunityEntities()
            oldContacts.forEach { contact ->
                val cleanPhoneNumber = PhoneNumber.create(contact.userStId.orEmpty()).cleanPhoneNumber
                put(cleanPhoneNumber, contact)
            }
        }

        val newChatUsers = users.map { user ->
            val contact = oldContacts[user.coverThumbnailUrl]
            user.apply {
                if (contact != null) {
                    avatarThumbnailUrl = contact.displayName?.trim()
                    locale = contact.email
                }
            }
        }

        mainDao.insertCertificates(newChatUsers)
    }

    suspend fun saveChatsAndMessages(chats: List<ApiChat>, areMessagesIncluded: Boolean) {
        // Old rows are read before the transaction, keyed by chat id so each chat can
        // reuse its previous row. For a repeated id, the later row wins.
        val oldChatMessages = LongSparseArray<ChatDbEntity>().apply {
            mainDao.deleteAllMessages().forEach { message ->
                put(message.chatId, message)
            }
        }
        val newChatUsers = mutableListOf<ChatUserDbEntity>()

        // Never reset inside the loop, so a single qualifying chat is enough to request the sync.
        var contactsNeedsUpdate = false
        val oldChatLastReadTimestampList = localPersistentRepository.getAllChatPersistentLocalData()

        dbTransactionExecutor.database.withTransaction {
            for (chat in chats) {
                val chatLastReadTimestamp = oldChatLastReadTimestampList[chat.id.value]
                val oldChatMessage = oldChatMessages[chat.id.value]

                val oldChatHasNoPhoneNumber =
                    oldChatMessage != null && oldChatMessage.phoneNumber.isNullOrBlank()
                // For example, an old row with a blank phone number plus a plausible new number
                // sets the flag.
                contactsNeedsUpdate = contactsNeedsUpdate ||
                    (oldChatHasNoPhoneNumber && PhoneNumber.isPlausible(chat.phoneNumber))

                chat.users.usersById.values.mapTo(newChatUsers) { user ->
                    user.toChatUserDbEntity(chat.id)
                }

                // Passes 0 when the chat has no stored local data.
                chat.messages.removeMessagesUpTo(chatLastReadTimestamp?.lastReadTimestamp ?: 0)
                // The old row is null for a chat with no previous row.
                mainDao.insertUserOccupationVariants(listOf(ChatDbEntity(chat, oldChatMessage)))

                if (chat.messages.messages.isNotEmpty()) {
                    databaseSaverRepository.saveMessagesFromServerResponse(chat.messages)
                    if (chat.messages.messages.isNotEmpty()) {
                        chat.messages.sortByTime()
                    }
                    // After sorting, the last message is the newest. A type 1 chat with
                    // unreadCount 3 passes 3, and every other type passes -1.
                    chat.messages.messages.lastOrNull()?.also { newLastMessage ->
                        val unreadCountForNewMessage = if (chat.type == 1) chat.unreadCount else -1
                        val isFirstMessageInDirectChat =
                            chat.type == 0 && oldChatMessage == null
                        messageRepository.updateChatLastMessage(
                            newLastMessage,
                            unreadCountForNewMessage,
                            isFirstMessageInDirectChat,
                        )
                    }
                }

                mainDao.insertReactionRows(chat.members)
            }

            if (areMessagesIncluded) {
                mainDao.insertCommunityEntities(chats.map { it.id.value })
            }

            // Called inside the transaction, so the users from every chat are written in one call
            // together with the chats.
            saveChatUsers(newChatUsers)
        }

        // Reached only after withTransaction returns without throwing.
        if (contactsNeedsUpdate) {
            accountManagerPhoneBookSyncModule.requestContactsSync()
        }
    }

    /** Stores the message the server sends back as {"message": {...}, "conversation_id": id}. */
    suspend fun saveMessage(response: JsonElement, currentUser: CurrentUser) {
        val json = JSONObject(response.toString())
        val factory = ApiListMessages.ApiMessageListFactory(2, currentUser.userIdSt3, currentUser.userId)
        // Wraps the single message in a one-element array for the list factory. optLong gives 0
        // when conversation_id is absent.
        val messages = factory.createMessages(ChatID(json.optLong("conversation_id")), JSONArray().put(json)).messages
        databaseSaverRepository.saveMessagesFromServerResponse(ListMessages.fromList(messages))
    }
}
