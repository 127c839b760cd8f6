/*
 * Maps every row of the query to a ChatUserDbEntity and pairs each user with block data loaded
 * through the dao. It returns one UserBlockStatusDbJoin per row, or an empty list when there are
 * no rows. Inside a transaction, a first pass collects each row's user id and st id as keys in two
 * maps, and the dao fills those maps. A second pass then builds the users and looks up their
 * entries. The cursor and query are released before the transaction ends, and it commits only
 * after the list is complete.
 */
package se.elvivel.android.db.dao

import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.ArrayList
import java.util.concurrent.Callable
import se.elvivel.android.db.converter.DateTimeConverter
import se.elvivel.android.db.entity.BlockedUsersEntity
import se.elvivel.android.db.entity.ChatUserDbEntity
import se.elvivel.android.db.entity.join.UserBlockStatusDbJoin

class UserBlockStatusQuery(
    private val dao: MainDao_Impl,
    private val query: RoomSQLiteQuery
) : Callable<ArrayList<UserBlockStatusDbJoin?>?> {

    override fun call(): ArrayList<UserBlockStatusDbJoin?>? {
        val db = dao.database
        // The transaction covers the main query and both loads, so they all read the same database
        // state.
        db.beginTransaction()
        try {
            val cursor = DBUtil.query(db, query, true)
            try {
                // getColumnIndexOrThrow fails at once if the query lacks any of these column
                // names, before any row is read.
                val userUserIdIdx = CursorUtil.getColumnIndexOrThrow(cursor, "user_user_id")
                val userStIdIdx = CursorUtil.getColumnIndexOrThrow(cursor, "user_st_id")
                val userChatIdIdx = CursorUtil.getColumnIndexOrThrow(cursor, "user_chat_id")
                val userInChatIdIdx = CursorUtil.getColumnIndexOrThrow(cursor, "user_in_chat_id")
                val userNicknameIdx = CursorUtil.getColumnIndexOrThrow(cursor, "user_nickname")
                val userPhonebookNameIdx = CursorUtil.getColumnIndexOrThrow(cursor, "user_phonebook_name")
                val userEmailIdx = CursorUtil.getColumnIndexOrThrow(cursor, "user_email")
                val userPhoneNumberIdx = CursorUtil.getColumnIndexOrThrow(cursor, "user_phone_number")
                val userRemovedAtIdx = CursorUtil.getColumnIndexOrThrow(cursor, "user_removed_at")
                val userUnregisteredAtIdx = CursorUtil.getColumnIndexOrThrow(cursor, "user_unregistered_at")
                val userMessageModeIdx = CursorUtil.getColumnIndexOrThrow(cursor, "user_message_mode")
                val userAvatarUrlFullIdx = CursorUtil.getColumnIndexOrThrow(cursor, "user_avatar_url_full")
                val userAvatarUrlThumbIdx = CursorUtil.getColumnIndexOrThrow(cursor, "user_avatar_url_thumb")
                val chatAvatarPhonebookIdx = CursorUtil.getColumnIndexOrThrow(cursor, "chat_avatar_phonebook")
                val userIsChatAdminIdx = CursorUtil.getColumnIndexOrThrow(cursor, "user_is_chat_admin")
                val userIsAiBotIdx = CursorUtil.getColumnIndexOrThrow(cursor, "user_is_ai_bot")
                val userIsAiBotDisabledIdx = CursorUtil.getColumnIndexOrThrow(cursor, "user_is_ai_bot_disabled")
                val userMuteHourStartIdx = CursorUtil.getColumnIndexOrThrow(cursor, "user_mute_hour_start")
                val userMuteHourEndIdx = CursorUtil.getColumnIndexOrThrow(cursor, "user_mute_hour_end")
                val userIsPendingToJoinIdx = CursorUtil.getColumnIndexOrThrow(cursor, "user_is_pending_to_join")
                val userPendingToJoinTimeoutIdx = CursorUtil.getColumnIndexOrThrow(cursor, "user_pending_to_join_timeout")
                val userTypeIdx = CursorUtil.getColumnIndexOrThrow(cursor, "user_type")

                // Holds one slot per user id, each starting as null. A slot then holds one
                // BlockedUsersEntity or stays null.
                val blockedByUserId = LongSparseArray<BlockedUsersEntity?>()
                // Holds one list per distinct non-null st id. Rows with a NULL st id add no key.
                val blockedByStId = ArrayMap<String?, ArrayList<BlockedUsersEntity>?>()

                // First pass only collects the relation keys so the related rows can be loaded in bulk
                while (cursor.moveToNext()) {
                    blockedByUserId.put(cursor.getLong(userUserIdIdx), null)
                    if (!cursor.isNull(userStIdIdx)) {
                        val key = cursor.getString(userStIdIdx)
                        // A st id shared by several rows keeps the list made for its first row.
                        if (blockedByStId.getOrDefault(key, null) == null) {
                            blockedByStId.put(key, ArrayList())
                        }
                    }
                }

                // Rewinds so that the second loop, which starts with moveToNext, visits every row
                // from the first. Without this the cursor stays past its end and no users are
                // mapped.
                cursor.moveToPosition(-1)
                // Both loads run after every key is gathered and before any user is built, because
                // the join reads the values they leave in the maps.
                dao.fetchBlockedUsersByUserId(blockedByUserId)
                dao.fetchBlocksByStId(blockedByStId)

                // The list is sized to the row count. One join is added per row, in cursor order.
                val result = ArrayList<UserBlockStatusDbJoin?>(cursor.count)
                while (cursor.moveToNext()) {
                    val user = ChatUserDbEntity()
                    user.userId = cursor.getLong(userUserIdIdx)
                    user.stId = if (cursor.isNull(userStIdIdx)) null else cursor.getString(userStIdIdx)
                    user.chatId = cursor.getLong(userChatIdIdx)
                    // The user_in_chat_id column is stored through setDisplayName.
                    user.setDisplayName(if (cursor.isNull(userInChatIdIdx)) null else cursor.getString(userInChatIdIdx))
                    user.nickname = if (cursor.isNull(userNicknameIdx)) null else cursor.getString(userNicknameIdx)
                    user.phonebookName = if (cursor.isNull(userPhonebookNameIdx)) null else cursor.getString(userPhonebookNameIdx)
                    user.email = if (cursor.isNull(userEmailIdx)) null else cursor.getString(userEmailIdx)
                    user.phoneNumber = if (cursor.isNull(userPhoneNumberIdx)) null else cursor.getString(userPhoneNumberIdx)
                    // removedAt is read as a raw Long. unregisteredAt below goes through
                    // DateTimeConverter instead, with a NULL column passed on as null.
                    user.removedAt = cursor.getLong(userRemovedAtIdx)
                    var unregisteredAtMillis: Long? = null
                    if (!cursor.isNull(userUnregisteredAtIdx)) {
                        unregisteredAtMillis = cursor.getLong(userUnregisteredAtIdx)
                    }
                    user.unregisteredAt = DateTimeConverter.fromMillis(unregisteredAtMillis)
                    user.messageMode = cursor.getInt(userMessageModeIdx)
                    user.avatarUrlFull = if (cursor.isNull(userAvatarUrlFullIdx)) null else cursor.getString(userAvatarUrlFullIdx)
                    user.avatarUrlThumb = if (cursor.isNull(userAvatarUrlThumbIdx)) null else cursor.getString(userAvatarUrlThumbIdx)
                    user.chatAvatarPhonebook = if (cursor.isNull(chatAvatarPhonebookIdx)) null else cursor.getString(chatAvatarPhonebookIdx)
                    // Flags are stored as integers, and any non-zero value reads as true.
                    user.isChatAdmin = cursor.getInt(userIsChatAdminIdx) != 0
                    user.isAiBot = cursor.getInt(userIsAiBotIdx) != 0
                    user.isAiBotDisabled = cursor.getInt(userIsAiBotDisabledIdx) != 0
                    user.muteHourStart = cursor.getInt(userMuteHourStartIdx)
                    user.muteHourEnd = cursor.getInt(userMuteHourEndIdx)
                    user.isPendingToJoin = cursor.getInt(userIsPendingToJoinIdx) != 0
                    user.pendingToJoinTimeout = cursor.getLong(userPendingToJoinTimeoutIdx)
                    user.type = cursor.getInt(userTypeIdx)

                    // Null when the dao left no entity under this user id.
                    val blockedEntry = blockedByUserId.get(cursor.getLong(userUserIdIdx), null)
                    // Users with a NULL st id skip the lookup and get an empty list below. So do
                    // st ids whose entry is null.
                    val globalBlocks = if (cursor.isNull(userStIdIdx)) null else blockedByStId.getOrDefault(cursor.getString(userStIdIdx), null)
                    result.add(UserBlockStatusDbJoin(user, blockedEntry, globalBlocks ?: ArrayList()))
                }

                // The transaction is marked successful only after every row is mapped, so an
                // exception in either pass leaves it uncommitted.
                db.setTransactionSuccessful()
                return result
            } finally {
                // The cursor is closed and the query released on every path, before the outer
                // finally ends the transaction. The query cannot be used again after release.
                cursor.close()
                query.release()
            }
        } finally {
            db.endTransaction()
        }
    }
}
