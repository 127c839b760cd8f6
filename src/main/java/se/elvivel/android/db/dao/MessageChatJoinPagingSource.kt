/*
 * Turns each page of a joined message query into MessageChatJoin objects for Room paging. The
 * class extends LimitOffsetPagingSource, which runs the limited query and passes the resulting
 * cursor to convertRows; the tables given to the constructor are forwarded to it so it can watch
 * them. convertRows walks the cursor twice. The first pass gathers relation keys into maps and the
 * dao fills those maps. After a rewind, the second pass builds one MessageDbEntity per row and
 * pairs it with the related rows looked up from the same maps. The dao instance supplies both the
 * batch loaders and the date converter used while rows are built.
 */
package se.elvivel.android.db.dao

import android.database.Cursor

import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.paging.LimitOffsetPagingSource
import androidx.room.util.CursorUtil.getColumnIndexOrThrow

import se.elvivel.android.db.entity.ChatDbEntity
import se.elvivel.android.db.entity.DlrDbEntity
import se.elvivel.android.db.entity.MessageDbEntity
import se.elvivel.android.db.entity.MessageReactionEntity
import se.elvivel.android.db.entity.UserInChatDbEntity
import se.elvivel.android.db.entity.UserMessageMentionEntity
import se.elvivel.android.db.entity.join.MessageChatJoin

/**
 * dao must be the generated implementation, because convertRows calls its relation loaders and
 * reads its __dateTimeConverter. query, database and tables go unchanged to the base class.
 */
internal class MessageChatJoinPagingSource(
    val dao: MainDao_Impl,
    query: RoomSQLiteQuery,
    database: RoomDatabase,
    vararg tables: String,
) : LimitOffsetPagingSource<MessageChatJoin>(query, database, *tables) {

    /**
     * Returns one MessageChatJoin per cursor row, in cursor order. An empty cursor reads no rows
     * and yields an empty list, but the six dao loaders are still called, each with an empty map.
     */
    override fun convertRows(cursor: Cursor): List<MessageChatJoin> {
        // Every column index is resolved once, before any row is read. getColumnIndexOrThrow
        // throws when the result set lacks the named column, so a query that drops or renames any
        // of these aliases fails on the first page instead of reading the wrong column.
        val _cursorIndexOfIdRow =
            getColumnIndexOrThrow(cursor, "message_id_row")
        // Despite the StId suffix, this index points at message_chat_id, the numeric chat id read
        // with getLong. That number is the key for the chat, user and Dlr relations in both
        // passes.
        val _cursorIndexOfChatStId = getColumnIndexOrThrow(cursor, "message_chat_id")
        // The string chat id lives in message_chat_st_id and only fills the entity's chatStId
        // field. It never keys a relation lookup.
        val _cursorIndexOfChatStId2 = getColumnIndexOrThrow(cursor, "message_chat_st_id")
        val _cursorIndexOfUserId = getColumnIndexOrThrow(cursor, "message_user_id")
        val _cursorIndexOfUserInChatId =
            getColumnIndexOrThrow(cursor, "message_user_in_chat_id")
        // message_server_id becomes the entity's serverId and is also the key for the mention
        // relation.
        val _cursorIndexOfServerId = getColumnIndexOrThrow(cursor, "message_server_id")
        // message_stid is nullable and keys the reaction relation. Rows where it is NULL take part
        // in no reaction lookup.
        val _cursorIndexOfStid = getColumnIndexOrThrow(cursor, "message_stid")
        val _cursorIndexOfClientId = getColumnIndexOrThrow(cursor, "message_client_id")
        val _cursorIndexOfRepliedMsgid =
            getColumnIndexOrThrow(cursor, "message_replied_msgid")
        val _cursorIndexOfRepliedUsrid =
            getColumnIndexOrThrow(cursor, "message_replied_usrid")
        val _cursorIndexOfRepliedTxt = getColumnIndexOrThrow(cursor, "message_replied_txt")
        val _cursorIndexOfRepliedAttid =
            getColumnIndexOrThrow(cursor, "message_replied_attid")
        val _cursorIndexOfRepliedAtturl =
            getColumnIndexOrThrow(cursor, "message_replied_atturl")
        val _cursorIndexOfRepliedAtttype =
            getColumnIndexOrThrow(cursor, "message_replied_atttype")
        val _cursorIndexOfRemindAt = getColumnIndexOrThrow(cursor, "message_remind_at")
        val _cursorIndexOfIsFavourite =
            getColumnIndexOrThrow(cursor, "message_is_favourite")
        val _cursorIndexOfIsNotified =
            getColumnIndexOrThrow(cursor, "message_is_notified")
        val _cursorIndexOfSourceClientType =
            getColumnIndexOrThrow(cursor, "message_source_client_type")
        val _cursorIndexOfStatus = getColumnIndexOrThrow(cursor, "message_status")
        val _cursorIndexOfText = getColumnIndexOrThrow(cursor, "message_text")
        val _cursorIndexOfReachText =
            getColumnIndexOrThrow(cursor, "message_reach_text")
        val _cursorIndexOfIsEvent = getColumnIndexOrThrow(cursor, "message_is_event")
        val _cursorIndexOfIsFromMe =
            getColumnIndexOrThrow(cursor, "message_is_from_me")
        val _cursorIndexOfTimeReceivedAt =
            getColumnIndexOrThrow(cursor, "message_time_received_at")
        val _cursorIndexOfTimeCreatedAt =
            getColumnIndexOrThrow(cursor, "message_time_created_at")
        val _cursorIndexOfAttachmentLocalFile =
            getColumnIndexOrThrow(cursor, "message_attachment_local_file")
        val _cursorIndexOfAttachmentLocalTempFile =
            getColumnIndexOrThrow(cursor, "message_attachment_local_temp_file")
        val _cursorIndexOfAttachmentMime =
            getColumnIndexOrThrow(cursor, "message_attachment_mime")
        val _cursorIndexOfAttachmentType =
            getColumnIndexOrThrow(cursor, "message_attachment_type")
        // The column message_attachment_id is stored into the entity's attachmentServerId field,
        // so the alias and the field name differ.
        val _cursorIndexOfAttachmentServerId =
            getColumnIndexOrThrow(cursor, "message_attachment_id")
        val _cursorIndexOfAttachmentUrlFull =
            getColumnIndexOrThrow(cursor, "message_attachment_url_full")
        val _cursorIndexOfAttachmentUrlThumb =
            getColumnIndexOrThrow(cursor, "message_attachment_url_thumb")
        val _cursorIndexOfAttachmentUrlMiniThumb =
            getColumnIndexOrThrow(cursor, "message_attachment_url_mini_thumb")
        val _cursorIndexOfAttachmentUrlMicroThumb =
            getColumnIndexOrThrow(cursor, "message_attachment_url_micro_thumb")
        val _cursorIndexOfAttachmentReferenceId =
            getColumnIndexOrThrow(cursor, "message_attachment_reference_id")
        val _cursorIndexOfAttachmentDuration =
            getColumnIndexOrThrow(cursor, "message_attachment_duration")
        val _cursorIndexOfAttachmentWidth =
            getColumnIndexOrThrow(cursor, "message_attachment_width")
        val _cursorIndexOfAttachmentHeight =
            getColumnIndexOrThrow(cursor, "message_attachment_height")
        val _cursorIndexOfAttachmentSize =
            getColumnIndexOrThrow(cursor, "message_attachment_size")
        val _cursorIndexOfAttachmentVoice =
            getColumnIndexOrThrow(cursor, "message_attachment_voice")
        val _cursorIndexOfAttachmentOutgoingQuality =
            getColumnIndexOrThrow(cursor, "message_attachment_outgoing_quality")
        val _cursorIndexOfLinkTitle =
            getColumnIndexOrThrow(cursor, "message_link_title")
        val _cursorIndexOfLinkDescription =
            getColumnIndexOrThrow(cursor, "message_link_description")
        val _cursorIndexOfLinkType = getColumnIndexOrThrow(cursor, "message_link_type")
        val _cursorIndexOfLink = getColumnIndexOrThrow(cursor, "message_link")
        val _cursorIndexOfRandom = getColumnIndexOrThrow(cursor, "message_random")
        val _cursorIndexOfAttachmentFilename =
            getColumnIndexOrThrow(cursor, "message_attachment_filename")
        val _cursorIndexOfEventType =
            getColumnIndexOrThrow(cursor, "message_event_type")
        val _cursorIndexOfEventPerformerUserId =
            getColumnIndexOrThrow(cursor, "message_event_performer_user_id")
        val _cursorIndexOfEventTargetUserId =
            getColumnIndexOrThrow(cursor, "message_event_target_user_id")
        val _cursorIndexOfEventNewChatAvatarId =
            getColumnIndexOrThrow(cursor, "message_event_new_chat_avatar_id")
        val _cursorIndexOfEventOldUsername =
            getColumnIndexOrThrow(cursor, "message_event_old_username")
        val _cursorIndexOfEventNewUsername =
            getColumnIndexOrThrow(cursor, "message_event_new_username")
        val _cursorIndexOfEventNewChatName =
            getColumnIndexOrThrow(cursor, "message_event_new_chat_name")
        val _cursorIndexOfEventNewChatDescription =
            getColumnIndexOrThrow(cursor, "message_event_new_chat_description")
        val _cursorIndexOfEventContent =
            getColumnIndexOrThrow(cursor, "message_event_content")
        val _cursorIndexOfEventPerformerUserNickname =
            getColumnIndexOrThrow(cursor, "message_event_performer_user_nickname")
        val _cursorIndexOfEventTargetUserNickname =
            getColumnIndexOrThrow(cursor, "message_event_target_user_nickname")
        // message_quoted_server_id keys the quoted-message relation, both when keys are collected
        // and when results are read back.
        val _cursorIndexOfQuotedServerId =
            getColumnIndexOrThrow(cursor, "message_quoted_server_id")
        val _cursorIndexOfPinned = getColumnIndexOrThrow(cursor, "message_pinned")
        val _cursorIndexOfPinnedBy = getColumnIndexOrThrow(cursor, "message_pinned_by")
        val _cursorIndexOfPinnedAt = getColumnIndexOrThrow(cursor, "message_pinned_at")
        val _cursorIndexOfAudioTitle =
            getColumnIndexOrThrow(cursor, "message_audio_title")
        val _cursorIndexOfAudioGenre =
            getColumnIndexOrThrow(cursor, "message_audio_genre")
        val _cursorIndexOfAudioAlbum =
            getColumnIndexOrThrow(cursor, "message_audio_album")
        val _cursorIndexOfAudioArtist =
            getColumnIndexOrThrow(cursor, "message_audio_artist")
        val _cursorIndexOfLocationLatitude =
            getColumnIndexOrThrow(cursor, "message_location_latitude")
        val _cursorIndexOfLocationLongitude =
            getColumnIndexOrThrow(cursor, "message_location_longitude")
        val _cursorIndexOfGroupCommentsId =
            getColumnIndexOrThrow(cursor, "message_group_comments_id")
        val _cursorIndexOfGroupCommentsStId =
            getColumnIndexOrThrow(cursor, "message_group_comments_st_id")
        val _cursorIndexOfCommentsCount =
            getColumnIndexOrThrow(cursor, "message_comments_count")
        val _cursorIndexOfAnnouncementStId =
            getColumnIndexOrThrow(cursor, "message_announcement_st_id")
        val _cursorIndexOfChannelStId =
            getColumnIndexOrThrow(cursor, "message_channel_st_id")
        val _cursorIndexOfStoryActiveTill =
            getColumnIndexOrThrow(cursor, "message_story_active_till")
        val _cursorIndexOfStoryUserStid =
            getColumnIndexOrThrow(cursor, "message_story_user_stid")
        val _cursorIndexOfStoryId =
            getColumnIndexOrThrow(cursor, "message_story_id")
        // This is the only alias here without the message_ prefix, so the query must name it
        // exactly attachment_text_fallback or the lookup throws.
        val _cursorIndexOfAttachmentTextFallback =
            getColumnIndexOrThrow(cursor, "attachment_text_fallback")
        val _cursorIndexOfShowInConversation =
            getColumnIndexOrThrow(cursor, "message_show_in_conversation")
        val _cursorIndexOfActionFor = getColumnIndexOrThrow(cursor, "message_action_for")
        // The chat and quoted-message maps hold one nullable entity per key, while the four list
        // maps hold one list per key. All six go to the dao, and the second pass reads back
        // whatever the dao left in them.
        val _collectionChat =
            LongSparseArray<ChatDbEntity?>()
        // The user, Dlr and chat maps share the same Long chat-id keys, so one distinct chat id
        // produces one entry in each of the three.
        val _collectionUser = LongSparseArray<ArrayList<UserInChatDbEntity>?>()
        val _collectionDlr = LongSparseArray<ArrayList<DlrDbEntity>?>()
        val _collectionQuotedMessage = LongSparseArray<MessageDbEntity?>()
        // Reactions are keyed by the string stid, so they need an ArrayMap rather than the
        // Long-keyed LongSparseArray used for the other relations.
        val _collectionMessageReaction =
            ArrayMap<String, ArrayList<MessageReactionEntity>?>()
        // Mentions are keyed by the message's Long server id, not by chat.
        val _collectionUser2 =
            LongSparseArray<ArrayList<UserMessageMentionEntity>?>()
        // First pass: collect the relation keys so the related rows can be loaded in bulk.
        while (cursor.moveToNext()) {
            // Writing null for every row is harmless on repeats, because put replaces the value.
            // Each distinct chat id ends up as one null slot, e.g. ten rows from two chats leave
            // two keys.
            val _tmpKey: Long = cursor.getLong(_cursorIndexOfChatStId)
            _collectionChat.put(_tmpKey, null)
            val _tmpKey_1: Long = cursor.getLong(_cursorIndexOfChatStId)
            // The null check keeps the first list created for a key. Every row of the same chat
            // later reads the same ArrayList instance under that key, so a change made to the list
            // through one join is seen by all joins of that chat.
            if (_collectionUser[_tmpKey_1] == null) {
                _collectionUser.put(_tmpKey_1, ArrayList<UserInChatDbEntity>())
            }
            // Dlr lists use the same chat-id key, so rows of one chat share one Dlr list just as
            // they share a user list.
            val _tmpKey_2: Long = cursor.getLong(_cursorIndexOfChatStId)
            if (_collectionDlr[_tmpKey_2] == null) {
                _collectionDlr.put(_tmpKey_2, ArrayList<DlrDbEntity>())
            }
            // Quoted-message keys are collected for every row without a NULL check, so rows that
            // quote nothing still add whatever getLong returns as a key.
            val _tmpKey_3: Long = cursor.getLong(_cursorIndexOfQuotedServerId)
            _collectionQuotedMessage.put(_tmpKey_3, null)
            // The key is declared as a non-null String, so the NULL check keeps a missing stid
            // from being assigned to it. For example, two rows with stid "a" and NULL add only the
            // key "a".
            if (!cursor.isNull(_cursorIndexOfStid)) {
                val _tmpKey_4: String = cursor.getString(_cursorIndexOfStid)
                if (_collectionMessageReaction[_tmpKey_4] == null) {
                    _collectionMessageReaction.put(_tmpKey_4, ArrayList<MessageReactionEntity>())
                }
            }
            // Rows with equal server ids share one mention list, in the same way that rows of one
            // chat share a user list.
            val _tmpKey_5: Long = cursor.getLong(_cursorIndexOfServerId)
            if (_collectionUser2[_tmpKey_5] == null) {
                _collectionUser2.put(_tmpKey_5, ArrayList<UserMessageMentionEntity>())
            }
        }
        // Rewinds to before the first row. The first loop leaves the cursor past the last row, so
        // without this the second loop's first moveToNext would return false and the page would
        // come back empty.
        cursor.moveToPosition(-1)
        // The second pass reads back only what these calls leave in the maps, so they must run
        // between the two passes. A key left null gives a null chat or quoted message, or an empty
        // list, in the join.
        dao.__fetchRelationshipChatDbEntityAscomSeStxtAndroidDbEntityChatDbEntity(_collectionChat)
        // The user map goes to a method named differently from the other loaders, but its lists
        // are read back the same way: by chat id in the second pass.
        dao.populateUserBlockStatusByChatId(_collectionUser)
        dao.__fetchRelationshipDlrDbEntityAscomSeStxtAndroidDbEntityDlrDbEntity(_collectionDlr)
        dao.__fetchRelationshipMessageDbEntityAscomSeStxtAndroidDbEntityMessageDbEntity(
            _collectionQuotedMessage,
        )
        dao.__fetchRelationshipMessageReactionEntityAscomSeStxtAndroidDbEntityMessageReactionEntity(
            _collectionMessageReaction,
        )
        dao.__fetchRelationshipUserMessageMentionEntityAscomSeStxtAndroidDbEntityUserMessageMentionEntity(
            _collectionUser2,
        )
        // Presizing to cursor.count leaves room for one result per row, e.g. a 20-row page
        // allocates 20 slots.
        val _result: MutableList<MessageChatJoin> = ArrayList<MessageChatJoin>(cursor.count)
        // Second pass: build each message and attach the loaded relations.
        while (cursor.moveToNext()) {
            // Each column is first read into a local and then assigned to a new MessageDbEntity
            // only after the whole row has been read.
            val _item: MessageDbEntity
            val _tmpIdRow: Long
            _tmpIdRow = cursor.getLong(_cursorIndexOfIdRow)
            val _tmpChatId: Long
            // chatId comes from the same column that keyed the chat, user and Dlr maps, so the
            // entity and its attached relations agree on the chat.
            _tmpChatId = cursor.getLong(_cursorIndexOfChatStId)
            // Every nullable text column follows the same pattern: isNull first, then getString
            // only when a value is present, so a NULL column becomes Kotlin null.
            val _tmpChatStId: String?
            if (cursor.isNull(_cursorIndexOfChatStId2)) {
                _tmpChatStId = null
            } else {
                _tmpChatStId = cursor.getString(_cursorIndexOfChatStId2)
            }
            val _tmpUserId: Long
            // Plain numeric columns such as userId are read with getLong and no NULL check. The
            // entity cannot tell a NULL there apart from the number getLong returns.
            _tmpUserId = cursor.getLong(_cursorIndexOfUserId)
            val _tmpUserInChatId: String?
            if (cursor.isNull(_cursorIndexOfUserInChatId)) {
                _tmpUserInChatId = null
            } else {
                _tmpUserInChatId = cursor.getString(_cursorIndexOfUserInChatId)
            }
            val _tmpServerId: Long
            _tmpServerId = cursor.getLong(_cursorIndexOfServerId)
            val _tmpStid: String?
            if (cursor.isNull(_cursorIndexOfStid)) {
                _tmpStid = null
            } else {
                _tmpStid = cursor.getString(_cursorIndexOfStid)
            }
            val _tmpClientId: Long
            _tmpClientId = cursor.getLong(_cursorIndexOfClientId)
            val _tmpRepliedMsgid: Long
            _tmpRepliedMsgid = cursor.getLong(_cursorIndexOfRepliedMsgid)
            val _tmpRepliedUsrid: Long
            _tmpRepliedUsrid = cursor.getLong(_cursorIndexOfRepliedUsrid)
            val _tmpRepliedTxt: String?
            if (cursor.isNull(_cursorIndexOfRepliedTxt)) {
                _tmpRepliedTxt = null
            } else {
                _tmpRepliedTxt = cursor.getString(_cursorIndexOfRepliedTxt)
            }
            val _tmpRepliedAttid: String?
            if (cursor.isNull(_cursorIndexOfRepliedAttid)) {
                _tmpRepliedAttid = null
            } else {
                _tmpRepliedAttid = cursor.getString(_cursorIndexOfRepliedAttid)
            }
            val _tmpRepliedAtturl: String?
            if (cursor.isNull(_cursorIndexOfRepliedAtturl)) {
                _tmpRepliedAtturl = null
            } else {
                _tmpRepliedAtturl = cursor.getString(_cursorIndexOfRepliedAtturl)
            }
            val _tmpRepliedAtttype: String?
            if (cursor.isNull(_cursorIndexOfRepliedAtttype)) {
                _tmpRepliedAtttype = null
            } else {
                _tmpRepliedAtttype = cursor.getString(_cursorIndexOfRepliedAtttype)
            }
            val _tmpRemindAt: Long
            _tmpRemindAt = cursor.getLong(_cursorIndexOfRemindAt)
            val _tmpIsFavourite: Boolean
            // SQLite has no boolean type, so flags are stored as integers and any non-zero value
            // counts as true: 1 or 2 give true, 0 gives false.
            val _tmp: Int
            _tmp = cursor.getInt(_cursorIndexOfIsFavourite)
            _tmpIsFavourite = _tmp != 0
            // isNotified is read as a Long rather than converted to a Boolean, so the stored
            // number is kept as it is.
            val _tmpIsNotified: Long
            _tmpIsNotified = cursor.getLong(_cursorIndexOfIsNotified)
            val _tmpSourceClientType: Int
            _tmpSourceClientType = cursor.getInt(_cursorIndexOfSourceClientType)
            val _tmpStatus: Int
            _tmpStatus = cursor.getInt(_cursorIndexOfStatus)
            val _tmpText: String?
            if (cursor.isNull(_cursorIndexOfText)) {
                _tmpText = null
            } else {
                _tmpText = cursor.getString(_cursorIndexOfText)
            }
            val _tmpReachText: String?
            if (cursor.isNull(_cursorIndexOfReachText)) {
                _tmpReachText = null
            } else {
                _tmpReachText = cursor.getString(_cursorIndexOfReachText)
            }
            val _tmpIsEvent: Boolean
            // isEvent uses the same non-zero-is-true rule as isFavourite.
            val _tmp_1: Int
            _tmp_1 = cursor.getInt(_cursorIndexOfIsEvent)
            _tmpIsEvent = _tmp_1 != 0
            val _tmpIsFromMe: Boolean
            val _tmp_2: Int
            _tmp_2 = cursor.getInt(_cursorIndexOfIsFromMe)
            _tmpIsFromMe = _tmp_2 != 0
            val _tmpTimeReceivedAt: Long
            _tmpTimeReceivedAt = cursor.getLong(_cursorIndexOfTimeReceivedAt)
            val _tmpTimeCreatedAt: Long
            _tmpTimeCreatedAt = cursor.getLong(_cursorIndexOfTimeCreatedAt)
            val _tmpAttachmentLocalFile: String?
            if (cursor.isNull(_cursorIndexOfAttachmentLocalFile)) {
                _tmpAttachmentLocalFile = null
            } else {
                _tmpAttachmentLocalFile = cursor.getString(_cursorIndexOfAttachmentLocalFile)
            }
            val _tmpAttachmentLocalTempFile: String?
            if (cursor.isNull(_cursorIndexOfAttachmentLocalTempFile)) {
                _tmpAttachmentLocalTempFile = null
            } else {
                _tmpAttachmentLocalTempFile =
                    cursor.getString(_cursorIndexOfAttachmentLocalTempFile)
            }
            val _tmpAttachmentMime: String?
            if (cursor.isNull(_cursorIndexOfAttachmentMime)) {
                _tmpAttachmentMime = null
            } else {
                _tmpAttachmentMime = cursor.getString(_cursorIndexOfAttachmentMime)
            }
            val _tmpAttachmentType: String?
            if (cursor.isNull(_cursorIndexOfAttachmentType)) {
                _tmpAttachmentType = null
            } else {
                _tmpAttachmentType = cursor.getString(_cursorIndexOfAttachmentType)
            }
            val _tmpAttachmentServerId: Long
            _tmpAttachmentServerId = cursor.getLong(_cursorIndexOfAttachmentServerId)
            val _tmpAttachmentUrlFull: String?
            if (cursor.isNull(_cursorIndexOfAttachmentUrlFull)) {
                _tmpAttachmentUrlFull = null
            } else {
                _tmpAttachmentUrlFull = cursor.getString(_cursorIndexOfAttachmentUrlFull)
            }
            val _tmpAttachmentUrlThumb: String?
            if (cursor.isNull(_cursorIndexOfAttachmentUrlThumb)) {
                _tmpAttachmentUrlThumb = null
            } else {
                _tmpAttachmentUrlThumb = cursor.getString(_cursorIndexOfAttachmentUrlThumb)
            }
            val _tmpAttachmentUrlMiniThumb: String?
            if (cursor.isNull(_cursorIndexOfAttachmentUrlMiniThumb)) {
                _tmpAttachmentUrlMiniThumb = null
            } else {
                _tmpAttachmentUrlMiniThumb = cursor.getString(_cursorIndexOfAttachmentUrlMiniThumb)
            }
            val _tmpAttachmentUrlMicroThumb: String?
            if (cursor.isNull(_cursorIndexOfAttachmentUrlMicroThumb)) {
                _tmpAttachmentUrlMicroThumb = null
            } else {
                _tmpAttachmentUrlMicroThumb = cursor.getString(_cursorIndexOfAttachmentUrlMicroThumb)
            }
            val _tmpAttachmentReferenceId: Long
            _tmpAttachmentReferenceId = cursor.getLong(_cursorIndexOfAttachmentReferenceId)
            val _tmpAttachmentDuration: Long
            _tmpAttachmentDuration = cursor.getLong(_cursorIndexOfAttachmentDuration)
            val _tmpAttachmentWidth: Int
            _tmpAttachmentWidth = cursor.getInt(_cursorIndexOfAttachmentWidth)
            val _tmpAttachmentHeight: Int
            _tmpAttachmentHeight = cursor.getInt(_cursorIndexOfAttachmentHeight)
            val _tmpAttachmentSize: Long
            _tmpAttachmentSize = cursor.getLong(_cursorIndexOfAttachmentSize)
            val _tmpAttachmentVoice: Boolean
            // attachmentVoice is an integer flag converted with the same non-zero test.
            val _tmp_3: Int
            _tmp_3 = cursor.getInt(_cursorIndexOfAttachmentVoice)
            _tmpAttachmentVoice = _tmp_3 != 0
            val _tmpAttachmentOutgoingQuality: Int
            _tmpAttachmentOutgoingQuality = cursor.getInt(_cursorIndexOfAttachmentOutgoingQuality)
            val _tmpLinkTitle: String?
            if (cursor.isNull(_cursorIndexOfLinkTitle)) {
                _tmpLinkTitle = null
            } else {
                _tmpLinkTitle = cursor.getString(_cursorIndexOfLinkTitle)
            }
            val _tmpLinkDescription: String?
            if (cursor.isNull(_cursorIndexOfLinkDescription)) {
                _tmpLinkDescription = null
            } else {
                _tmpLinkDescription = cursor.getString(_cursorIndexOfLinkDescription)
            }
            val _tmpLinkType: String?
            if (cursor.isNull(_cursorIndexOfLinkType)) {
                _tmpLinkType = null
            } else {
                _tmpLinkType = cursor.getString(_cursorIndexOfLinkType)
            }
            val _tmpLink: String?
            if (cursor.isNull(_cursorIndexOfLink)) {
                _tmpLink = null
            } else {
                _tmpLink = cursor.getString(_cursorIndexOfLink)
            }
            val _tmpRandom: String?
            if (cursor.isNull(_cursorIndexOfRandom)) {
                _tmpRandom = null
            } else {
                _tmpRandom = cursor.getString(_cursorIndexOfRandom)
            }
            val _tmpAttachmentFilename: String?
            if (cursor.isNull(_cursorIndexOfAttachmentFilename)) {
                _tmpAttachmentFilename = null
            } else {
                _tmpAttachmentFilename = cursor.getString(_cursorIndexOfAttachmentFilename)
            }
            val _tmpEventType: String?
            if (cursor.isNull(_cursorIndexOfEventType)) {
                _tmpEventType = null
            } else {
                _tmpEventType = cursor.getString(_cursorIndexOfEventType)
            }
            val _tmpEventPerformerUserId: Long
            _tmpEventPerformerUserId = cursor.getLong(_cursorIndexOfEventPerformerUserId)
            val _tmpEventTargetUserId: Long
            _tmpEventTargetUserId = cursor.getLong(_cursorIndexOfEventTargetUserId)
            val _tmpEventNewChatAvatarId: Long
            _tmpEventNewChatAvatarId = cursor.getLong(_cursorIndexOfEventNewChatAvatarId)
            val _tmpEventOldUsername: String?
            if (cursor.isNull(_cursorIndexOfEventOldUsername)) {
                _tmpEventOldUsername = null
            } else {
                _tmpEventOldUsername = cursor.getString(_cursorIndexOfEventOldUsername)
            }
            val _tmpEventNewUsername: String?
            if (cursor.isNull(_cursorIndexOfEventNewUsername)) {
                _tmpEventNewUsername = null
            } else {
                _tmpEventNewUsername = cursor.getString(_cursorIndexOfEventNewUsername)
            }
            val _tmpEventNewChatName: String?
            if (cursor.isNull(_cursorIndexOfEventNewChatName)) {
                _tmpEventNewChatName = null
            } else {
                _tmpEventNewChatName = cursor.getString(_cursorIndexOfEventNewChatName)
            }
            val _tmpEventNewChatDescription: String?
            if (cursor.isNull(_cursorIndexOfEventNewChatDescription)) {
                _tmpEventNewChatDescription = null
            } else {
                _tmpEventNewChatDescription = cursor.getString(_cursorIndexOfEventNewChatDescription)
            }
            val _tmpEventContent: String?
            if (cursor.isNull(_cursorIndexOfEventContent)) {
                _tmpEventContent = null
            } else {
                _tmpEventContent = cursor.getString(_cursorIndexOfEventContent)
            }
            val _tmpEventPerformerUserNickname: String?
            if (cursor.isNull(_cursorIndexOfEventPerformerUserNickname)) {
                _tmpEventPerformerUserNickname = null
            } else {
                _tmpEventPerformerUserNickname =
                    cursor.getString(_cursorIndexOfEventPerformerUserNickname)
            }
            val _tmpEventTargetUserNickname: String?
            if (cursor.isNull(_cursorIndexOfEventTargetUserNickname)) {
                _tmpEventTargetUserNickname = null
            } else {
                _tmpEventTargetUserNickname = cursor.getString(_cursorIndexOfEventTargetUserNickname)
            }
            val _tmpQuotedServerId: Long
            _tmpQuotedServerId = cursor.getLong(_cursorIndexOfQuotedServerId)
            val _tmpPinned: Boolean
            // pinned is a flag read with the same rule, while pinnedBy and pinnedAt stay raw
            // Longs.
            val _tmp_4: Int
            _tmp_4 = cursor.getInt(_cursorIndexOfPinned)
            _tmpPinned = _tmp_4 != 0
            val _tmpPinnedBy: Long
            _tmpPinnedBy = cursor.getLong(_cursorIndexOfPinnedBy)
            val _tmpPinnedAt: Long
            _tmpPinnedAt = cursor.getLong(_cursorIndexOfPinnedAt)
            val _tmpAudioTitle: String?
            if (cursor.isNull(_cursorIndexOfAudioTitle)) {
                _tmpAudioTitle = null
            } else {
                _tmpAudioTitle = cursor.getString(_cursorIndexOfAudioTitle)
            }
            val _tmpAudioGenre: String?
            if (cursor.isNull(_cursorIndexOfAudioGenre)) {
                _tmpAudioGenre = null
            } else {
                _tmpAudioGenre = cursor.getString(_cursorIndexOfAudioGenre)
            }
            val _tmpAudioAlbum: String?
            if (cursor.isNull(_cursorIndexOfAudioAlbum)) {
                _tmpAudioAlbum = null
            } else {
                _tmpAudioAlbum = cursor.getString(_cursorIndexOfAudioAlbum)
            }
            val _tmpAudioArtist: String?
            if (cursor.isNull(_cursorIndexOfAudioArtist)) {
                _tmpAudioArtist = null
            } else {
                _tmpAudioArtist = cursor.getString(_cursorIndexOfAudioArtist)
            }
            // Both coordinates are read with getDouble and no NULL check.
            val _tmpLocationLatitude: Double
            _tmpLocationLatitude = cursor.getDouble(_cursorIndexOfLocationLatitude)
            val _tmpLocationLongitude: Double
            _tmpLocationLongitude = cursor.getDouble(_cursorIndexOfLocationLongitude)
            // groupCommentsId and commentsCount are nullable Longs, so here the isNull check keeps
            // null distinct from a count of 0, unlike the plain Long columns above.
            val _tmpGroupCommentsId: Long?
            if (cursor.isNull(_cursorIndexOfGroupCommentsId)) {
                _tmpGroupCommentsId = null
            } else {
                _tmpGroupCommentsId = cursor.getLong(_cursorIndexOfGroupCommentsId)
            }
            val _tmpGroupCommentsStId: String?
            if (cursor.isNull(_cursorIndexOfGroupCommentsStId)) {
                _tmpGroupCommentsStId = null
            } else {
                _tmpGroupCommentsStId = cursor.getString(_cursorIndexOfGroupCommentsStId)
            }
            val _tmpCommentsCount: Long?
            if (cursor.isNull(_cursorIndexOfCommentsCount)) {
                _tmpCommentsCount = null
            } else {
                _tmpCommentsCount = cursor.getLong(_cursorIndexOfCommentsCount)
            }
            val _tmpAnnouncementStId: String?
            if (cursor.isNull(_cursorIndexOfAnnouncementStId)) {
                _tmpAnnouncementStId = null
            } else {
                _tmpAnnouncementStId = cursor.getString(_cursorIndexOfAnnouncementStId)
            }
            val _tmpChannelStId: String?
            if (cursor.isNull(_cursorIndexOfChannelStId)) {
                _tmpChannelStId = null
            } else {
                _tmpChannelStId = cursor.getString(_cursorIndexOfChannelStId)
            }
            // The story expiry is read as nullable millis and passed through the dao's date-time
            // converter. The converted value, not the raw number, goes into storyActiveTill.
            val _tmp_5: Long?
            if (cursor.isNull(_cursorIndexOfStoryActiveTill)) {
                _tmp_5 = null
            } else {
                _tmp_5 = cursor.getLong(_cursorIndexOfStoryActiveTill)
            }
            val _tmp_6 =
                dao.__dateTimeConverter.fromMillis(_tmp_5)
            val _tmpStoryUserStid: String?
            if (cursor.isNull(_cursorIndexOfStoryUserStid)) {
                _tmpStoryUserStid = null
            } else {
                _tmpStoryUserStid = cursor.getString(_cursorIndexOfStoryUserStid)
            }
            val _tmpStoryId: String?
            if (cursor.isNull(_cursorIndexOfStoryId)) {
                _tmpStoryId = null
            } else {
                _tmpStoryId = cursor.getString(_cursorIndexOfStoryId)
            }
            val _tmpAttachmentTextFallback: String?
            if (cursor.isNull(_cursorIndexOfAttachmentTextFallback)) {
                _tmpAttachmentTextFallback = null
            } else {
                _tmpAttachmentTextFallback = cursor.getString(_cursorIndexOfAttachmentTextFallback)
            }
            val _tmpShowInConversation: Boolean
            // showInConversation uses the same non-zero-is-true conversion as the other flags.
            val _tmp_7: Int
            _tmp_7 = cursor.getInt(_cursorIndexOfShowInConversation)
            _tmpShowInConversation = _tmp_7 != 0
            val _tmpActionFor: String?
            if (cursor.isNull(_cursorIndexOfActionFor)) {
                _tmpActionFor = null
            } else {
                _tmpActionFor = cursor.getString(_cursorIndexOfActionFor)
            }
            // The entity is built with its no-argument constructor and filled field by field. A
            // new column therefore needs an index lookup at the top, a read into a local, and an
            // assignment here, or the field keeps its default.
            _item = MessageDbEntity()
            _item.idRow = _tmpIdRow
            _item.chatId = _tmpChatId
            _item.chatStId = _tmpChatStId
            _item.userId = _tmpUserId
            _item.userInChatId = _tmpUserInChatId
            _item.serverId = _tmpServerId
            _item.stid = _tmpStid
            _item.clientId = _tmpClientId
            _item.repliedMsgid = _tmpRepliedMsgid
            _item.repliedUsrid = _tmpRepliedUsrid
            _item.repliedTxt = _tmpRepliedTxt
            _item.repliedAttid = _tmpRepliedAttid
            _item.repliedAtturl = _tmpRepliedAtturl
            _item.repliedAtttype = _tmpRepliedAtttype
            _item.remindAt = _tmpRemindAt
            _item.isFavourite = _tmpIsFavourite
            _item.isNotified = _tmpIsNotified
            _item.sourceClientType = _tmpSourceClientType
            _item.status = _tmpStatus
            _item.text = _tmpText
            _item.reachText = _tmpReachText
            _item.isEvent = _tmpIsEvent
            _item.isFromMe = _tmpIsFromMe
            _item.timeReceivedAt = _tmpTimeReceivedAt
            _item.timeCreatedAt = _tmpTimeCreatedAt
            _item.attachmentLocalFile = _tmpAttachmentLocalFile
            _item.attachmentLocalTempFile = _tmpAttachmentLocalTempFile
            _item.attachmentMime = _tmpAttachmentMime
            _item.attachmentType = _tmpAttachmentType
            _item.attachmentServerId = _tmpAttachmentServerId
            _item.attachmentUrlFull = _tmpAttachmentUrlFull
            _item.attachmentUrlThumb = _tmpAttachmentUrlThumb
            _item.attachmentUrlMiniThumb = _tmpAttachmentUrlMiniThumb
            _item.attachmentUrlMicroThumb = _tmpAttachmentUrlMicroThumb
            _item.attachmentReferenceId = _tmpAttachmentReferenceId
            _item.attachmentDuration = _tmpAttachmentDuration
            _item.attachmentWidth = _tmpAttachmentWidth
            _item.attachmentHeight = _tmpAttachmentHeight
            _item.attachmentSize = _tmpAttachmentSize
            _item.attachmentVoice = _tmpAttachmentVoice
            _item.attachmentOutgoingQuality = _tmpAttachmentOutgoingQuality
            _item.linkTitle = _tmpLinkTitle
            _item.linkDescription = _tmpLinkDescription
            _item.linkType = _tmpLinkType
            _item.link = _tmpLink
            _item.random = _tmpRandom
            _item.attachmentFilename = _tmpAttachmentFilename
            _item.eventType = _tmpEventType
            _item.eventPerformerUserId = _tmpEventPerformerUserId
            _item.eventTargetUserId = _tmpEventTargetUserId
            _item.eventNewChatAvatarId = _tmpEventNewChatAvatarId
            _item.eventOldUsername = _tmpEventOldUsername
            _item.eventNewUsername = _tmpEventNewUsername
            _item.eventNewChatName = _tmpEventNewChatName
            _item.eventNewChatDescription = _tmpEventNewChatDescription
            _item.eventContent = _tmpEventContent
            _item.eventPerformerUserNickname = _tmpEventPerformerUserNickname
            _item.eventTargetUserNickname = _tmpEventTargetUserNickname
            _item.quotedServerId = _tmpQuotedServerId
            _item.pinned = _tmpPinned
            _item.pinnedBy = _tmpPinnedBy
            _item.pinnedAt = _tmpPinnedAt
            _item.audioTitle = _tmpAudioTitle
            _item.audioGenre = _tmpAudioGenre
            _item.audioAlbum = _tmpAudioAlbum
            _item.audioArtist = _tmpAudioArtist
            _item.locationLatitude = _tmpLocationLatitude
            _item.locationLongitude = _tmpLocationLongitude
            _item.groupCommentsId = _tmpGroupCommentsId
            _item.groupCommentsStId = _tmpGroupCommentsStId
            _item.commentsCount = _tmpCommentsCount
            _item.announcementStId = _tmpAnnouncementStId
            _item.channelStId = _tmpChannelStId
            // storyActiveTill takes the converter's output held in _tmp_6.
            _item.storyActiveTill = _tmp_6
            _item.storyUserStid = _tmpStoryUserStid
            _item.storyId = _tmpStoryId
            _item.attachmentTextFallback = _tmpAttachmentTextFallback
            _item.showInConversation = _tmpShowInConversation
            _item.actionFor = _tmpActionFor
            // Relation keys are read again from the same columns used in the first pass, so each
            // row finds exactly the entries it registered there.
            val _tmpChatStId_1: Long = cursor.getLong(_cursorIndexOfChatStId)
            // The chat slot holds null unless the dao filled it, so the join's chat can be null.
            val _tmpChat_1: ChatDbEntity? = _collectionChat[_tmpChatStId_1]
            val _tmpKey_6: Long = cursor.getLong(_cursorIndexOfChatStId)
            var _tmpUserCollection: ArrayList<UserInChatDbEntity>? = _collectionUser[_tmpKey_6]
            // This fallback gives a fresh, unshared empty list when the map has nothing for the
            // key, so the join never receives a null user list.
            if (_tmpUserCollection == null) {
                _tmpUserCollection = ArrayList<UserInChatDbEntity>()
            }
            val _tmpKey_7: Long = cursor.getLong(_cursorIndexOfChatStId)
            // The Dlr list gets the same null-to-empty fallback as the user list.
            var _tmpDlrCollection: ArrayList<DlrDbEntity>? = _collectionDlr[_tmpKey_7]
            if (_tmpDlrCollection == null) {
                _tmpDlrCollection = ArrayList<DlrDbEntity>()
            }
            val _tmpQuotedStid: Long = cursor.getLong(_cursorIndexOfQuotedServerId)
            // The quoted message stays null when no entity was stored under the quoted server id,
            // including rows that quote nothing.
            val _tmpQuotedMessage_1: MessageDbEntity? = _collectionQuotedMessage[_tmpQuotedStid]
            // A NULL stid skips the map entirely. The reaction list then falls through to a new
            // empty list rather than null.
            val _tmpKey_8: String? =
                if (!cursor.isNull(_cursorIndexOfStid)) cursor.getString(_cursorIndexOfStid) else null
            var _tmpMessageReactionCollection: ArrayList<MessageReactionEntity>? =
                if (_tmpKey_8 != null) _collectionMessageReaction[_tmpKey_8] else null
            if (_tmpMessageReactionCollection == null) {
                _tmpMessageReactionCollection = ArrayList<MessageReactionEntity>()
            }
            val _tmpKey_9: Long = cursor.getLong(_cursorIndexOfServerId)
            // The mention lookup uses the server id, and a missing list is replaced by an empty
            // one below.
            var _tmpMentionCollection: ArrayList<UserMessageMentionEntity>? =
                _collectionUser2[_tmpKey_9]
            if (_tmpMentionCollection == null) {
                _tmpMentionCollection = ArrayList<UserMessageMentionEntity>()
            }
            // Arguments are positional: message, chat, users, Dlr list, quoted message, reactions,
            // mentions. Their order must match MessageChatJoin's constructor, since several share
            // list types and a swap may still compile.
            _result.add(MessageChatJoin(_item,
                _tmpChat_1,
                _tmpUserCollection,
                _tmpDlrCollection,
                _tmpQuotedMessage_1,
                _tmpMessageReactionCollection,
                _tmpMentionCollection,))
        }
        // The list follows cursor order, so the page keeps the ordering of the query that produced
        // it.
        return _result
    }
}
