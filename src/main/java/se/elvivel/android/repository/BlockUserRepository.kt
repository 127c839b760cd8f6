/*
 * Mirrors block and unblock results from the server into the local database, and records per-chat
 * alert user ids in shared preferences. blockUser, getBlockedUsers and unblockUser each call the
 * API first and touch the database only after a matching success; the raw ResultApi is always
 * returned unchanged. The two verify methods add user ids to string sets stored under
 * "ALERT_NEW_<chatId>" and "ALERT_EXIST_<chatId>". getBlockedUsersList wraps the DAO's
 * blocked-user flow so each emission becomes a list of User.
 */
package se.elvivel.android.repository

import androidx.core.content.edit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.mitarix.utils.AppSP
import se.elvivel.android.communication.api2.SupertextServiceApi
import se.elvivel.android.communication.model.ApiChat
import se.elvivel.android.communication.modelws.WsActionConversationMessage
import se.elvivel.android.db.StDb
import se.elvivel.android.db.entity.BlockedUsersEntity
import se.elvivel.android.db.entity.join.BlockStatusUserDbJoin
import se.elvivel.android.domain.api.BlockedUserApi
import se.elvivel.android.domain.api.BlockedUsersApi
import se.elvivel.android.domain.attachments.EventType
import se.elvivel.android.domain.user.User
import se.elvivel.android.domain.user.UserBuilder
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarynetwork.api.ResultApi

class BlockUserRepository(
    private val api: SupertextServiceApi,
    private val statsModule: StatsModule,
    val db: StDb,
    private val currentUser: CurrentUser,
    val prefs: AppSP
) {
    suspend fun blockUser(userId: Long): ResultApi<out Any?> {
        statsModule.logEvent("block_user", null)
        val apiResult = api.blockUser(userId)
        if (apiResult is ResultApi.Success) {
            // Casts the success payload to BlockedUserApi, so a Success that carries another type
            // throws ClassCastException before anything is written.
            val blockedUser = (apiResult.data as BlockedUserApi).blockedUser
                db.mainDao().upsertBlockedUser(
                    BlockedUsersEntity(
                        blockedUser.blockedUserId,
                        blockedUser.userPhone
                    )
                )
        }
        return apiResult
    }

    suspend fun getBlockedUsers(): ResultApi<out Any?> {
        val apiResult = api.getBlockedUsers()
        if (apiResult is ResultApi.Success) {
            // Only the rows returned by the server are written here; stored rows missing from the
            // response are not removed by this method.
            db.mainDao().insertMessageMentions(
                (apiResult.data as BlockedUsersApi).blockedUsers.map { user ->
                    BlockedUsersEntity(
                        user.blockedUserId,
                        user.userPhone
                    )
                }
            )
        }
        return apiResult
    }

    suspend fun unblockUser(userId: Long): ResultApi<out Any?> {
        statsModule.logEvent("unblock_user", null)
        val apiResult = api.unblockUser(userId)
        // Only SuccessEmpty leads to the local delete; a Success with a body leaves the local row
        // in place.
        if (apiResult is ResultApi.SuccessEmpty) {
            db.mainDao().deleteChannelsByCommunity(userId)
        }
        return apiResult
    }

    suspend fun verifyChatGroupAlerts(chat: ApiChat) {
        // The user ids returned by this call are matched against the chat's members. For example,
        // if ids 5 and 9 come back and only 9 is in the chat, the set gains "9".
        val removedUsers = db.mainDao().deleteAllMembers().map { it.userId }

        removedUsers.forEach { userId ->
            chat.users.usersById.values.forEach { user ->
                if (userId == user.userId) {
                    val chatId = chat.id.value
                    val alertNew = prefs.getStringSet("ALERT_NEW_$chatId")
                    // plus builds a new set rather than changing the stored one, and commit = true
                    // writes it synchronously before the loop continues.
                    val chatSet = alertNew.plus(userId.toString())

                    prefs.sharedPreferences.edit(commit = true) {
                        putStringSet("ALERT_NEW_$chatId", chatSet)
                    }
                }
            }
        }
    }

    suspend fun verifyMessageGroupAlerts(message: WsActionConversationMessage) {
        if (!message.message.hasEventAttachment()) {
            return
        }

        val eventAttachment = message.message.asEvent()

        if (eventAttachment.eventType == EventType.USER_ADDED) {
            val userId = eventAttachment.event.targetUserId
            // The Boolean result decides whether the added user is recorded under the chat's
            // ALERT_EXIST key; when it is false, nothing is stored.
            val exists = db.mainDao().deleteMemberSettingsForCommunity(userId)
            if (exists) {
                val chatId = message.message.chatId.value
                val alertExist = prefs.getStringSet("ALERT_EXIST_$chatId")
                val chatSet = alertExist.plus(userId.toString())

                prefs.sharedPreferences.edit(commit = true) {
                    putStringSet("ALERT_EXIST_$chatId", chatSet)
                }
            }
        }
    }

    /** Whether the number (clean form) belongs to a user this user blocked. */
    suspend fun isBlocked(cleanPhoneNumber: String): Boolean =
        db.mainDao().getAllBlockedUsers().any { it.phoneNumber == cleanPhoneNumber }

    fun getBlockedUsersList() : Flow<List<User>>{
        return BlockedUsersFlow(db.mainDao().getBlockedUsersFlow(), this)
    }

    private class BlockedUsersFlow(
        private val upstream: Flow<List<BlockStatusUserDbJoin>>,
        private val repository: BlockUserRepository
    ) : Flow<List<User>> {
        /**
         * Every upstream emission is mapped and re-emitted. Rows without a chatUser are dropped,
         * so the emitted list can be shorter than the joined rows, and the force unwrap relies on
         * that filter.
         */
        override suspend fun collect(collector: FlowCollector<List<User>>) {
            upstream.collect { blockedUsers ->
                val blockedUserList = blockedUsers.filter { it.chatUser != null }.map { user ->
                    UserBuilder.fromDbEntity(
                        user.chatUser!!,
                        user.blockedUsersEntity,
                        repository.currentUser.userId,
                        emptyList()
                    ).build()
                }
                collector.emit(blockedUserList)
            }
        }
    }
}
