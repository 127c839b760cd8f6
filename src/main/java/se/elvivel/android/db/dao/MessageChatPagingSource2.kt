/*
 * Converts one page of rows from a Room query into MessageChatJoin objects. Each object pairs a
 * message entity with its chat, that chat's users and dlrs, a message found by quoted server id,
 * its reactions and its mentions. Room's LimitOffsetPagingSource runs the paged query and passes
 * each page's cursor to convertRows. That method reads the cursor twice. The first pass gathers
 * relation keys into maps and hands the maps to the MainDao_Impl fetch methods; after the cursor
 * is rewound, the second pass builds each message and takes its related data from those maps.
 */
package se.elvivel.android.db.dao

import android.database.Cursor
import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.paging.LimitOffsetPagingSource
import androidx.room.util.CursorUtil
import se.elvivel.android.db.entity.ChatDbEntity
import se.elvivel.android.db.entity.DlrDbEntity
import se.elvivel.android.db.entity.MentionDbEntity
import se.elvivel.android.db.entity.MessageDbEntity
import se.elvivel.android.db.entity.ReactionEntity
import se.elvivel.android.db.entity.UserDbEntity
import se.elvivel.android.db.entity.join.MessageChatJoin

/**
 * Holds no state beyond mainDao. The query, db and tables go straight to the superclass, which
 * runs the query and handles paging. mainDao is used only inside convertRows, for the six relation
 * fetch calls and for dateTimeConverter.
 */
class MessageChatPagingSource2(private val mainDao: MainDao_Impl, query: RoomSQLiteQuery, db: RoomDatabase,
    vararg tables: String) : LimitOffsetPagingSource<MessageChatJoin>(query, db, *tables) {
    /**
     * Expects the cursor to sit before its first row, since the first loop opens with moveToNext.
     * The cursor is left after its last row. An empty cursor skips both loops, passes six empty
     * maps to the fetch calls and returns an empty list. Otherwise the result holds one join per
     * row, in cursor order.
     */
    protected override fun convertRows(cursor: Cursor): List<MessageChatJoin> {
        // CursorUtil.b is called once per column name before any row is read. The stored Ints are
        // then reused for every row in both passes. Each string here is one column name of the
        // page query given to the constructor.
        val _cursorIndexOfMessageIdRow: Int = CursorUtil.b(cursor, "message_id_row")
        val _cursorIndexOfMessageChatId: Int = CursorUtil.b(cursor, "message_chat_id")
        val _cursorIndexOfMessageChatStId: Int = CursorUtil.b(cursor, "message_chat_st_id")
        val _cursorIndexOfMessageUserId: Int = CursorUtil.b(cursor, "message_user_id")
        val _cursorIndexOfMessageUserInChatId: Int = CursorUtil.b(cursor, "message_user_in_chat_id")
        val _cursorIndexOfMessageServerId: Int = CursorUtil.b(cursor, "message_server_id")
        val _cursorIndexOfMessageStid: Int = CursorUtil.b(cursor, "message_stid")
        val _cursorIndexOfMessageClientId: Int = CursorUtil.b(cursor, "message_client_id")
        val _cursorIndexOfMessageRepliedMsgid: Int = CursorUtil.b(cursor, "message_replied_msgid")
        val _cursorIndexOfMessageRepliedUsrid: Int = CursorUtil.b(cursor, "message_replied_usrid")
        val _cursorIndexOfMessageRepliedTxt: Int = CursorUtil.b(cursor, "message_replied_txt")
        val _cursorIndexOfMessageRepliedAttid: Int = CursorUtil.b(cursor, "message_replied_attid")
        val _cursorIndexOfMessageRepliedAtturl: Int = CursorUtil.b(cursor, "message_replied_atturl")
        val _cursorIndexOfMessageRepliedAtttype: Int = CursorUtil.b(cursor, "message_replied_atttype")
        val _cursorIndexOfMessageRemindAt: Int = CursorUtil.b(cursor, "message_remind_at")
        val _cursorIndexOfMessageIsFavourite: Int = CursorUtil.b(cursor, "message_is_favourite")
        val _cursorIndexOfMessageIsNotified: Int = CursorUtil.b(cursor, "message_is_notified")
        val _cursorIndexOfMessageSourceClientType: Int = CursorUtil.b(cursor, "message_source_client_type")
        val _cursorIndexOfMessageStatus: Int = CursorUtil.b(cursor, "message_status")
        val _cursorIndexOfMessageText: Int = CursorUtil.b(cursor, "message_text")
        val _cursorIndexOfMessageReachText: Int = CursorUtil.b(cursor, "message_reach_text")
        val _cursorIndexOfMessageIsEvent: Int = CursorUtil.b(cursor, "message_is_event")
        val _cursorIndexOfMessageIsFromMe: Int = CursorUtil.b(cursor, "message_is_from_me")
        val _cursorIndexOfMessageTimeReceivedAt: Int = CursorUtil.b(cursor,
                "message_time_received_at")
        val _cursorIndexOfMessageTimeCreatedAt: Int = CursorUtil.b(cursor,
                "message_time_created_at")
        val _cursorIndexOfMessageAttachmentLocalFile: Int = CursorUtil.b(cursor,
                "message_attachment_local_file")
        val _cursorIndexOfMessageAttachmentLocalTempFile: Int = CursorUtil.b(cursor,
                "message_attachment_local_temp_file")
        val _cursorIndexOfMessageAttachmentMime: Int = CursorUtil.b(cursor,
                "message_attachment_mime")
        val _cursorIndexOfMessageAttachmentType: Int = CursorUtil.b(cursor,
                "message_attachment_type")
        val _cursorIndexOfMessageAttachmentId: Int = CursorUtil.b(cursor,
                "message_attachment_id")
        val _cursorIndexOfMessageAttachmentUrlFull: Int = CursorUtil.b(cursor,
                "message_attachment_url_full")
        val _cursorIndexOfMessageAttachmentUrlThumb: Int = CursorUtil.b(cursor,
                "message_attachment_url_thumb")
        val _cursorIndexOfMessageAttachmentUrlMiniThumb: Int = CursorUtil.b(cursor,
                "message_attachment_url_mini_thumb")
        val _cursorIndexOfMessageAttachmentUrlMicroThumb: Int = CursorUtil.b(cursor,
                "message_attachment_url_micro_thumb")
        val _cursorIndexOfMessageAttachmentReferenceId: Int = CursorUtil.b(cursor,
                "message_attachment_reference_id")
        val _cursorIndexOfMessageAttachmentDuration: Int = CursorUtil.b(cursor,
                "message_attachment_duration")
        val _cursorIndexOfMessageAttachmentWidth: Int = CursorUtil.b(cursor,
                "message_attachment_width")
        val _cursorIndexOfMessageAttachmentHeight: Int = CursorUtil.b(cursor,
                "message_attachment_height")
        val _cursorIndexOfMessageAttachmentSize: Int = CursorUtil.b(cursor,
                "message_attachment_size")
        val _cursorIndexOfMessageAttachmentVoice: Int = CursorUtil.b(cursor,
                "message_attachment_voice")
        val _cursorIndexOfMessageAttachmentOutgoingQuality: Int = CursorUtil.b(cursor,
                "message_attachment_outgoing_quality")
        val _cursorIndexOfMessageLinkTitle: Int = CursorUtil.b(cursor, "message_link_title")
        val _cursorIndexOfMessageLinkDescription: Int = CursorUtil.b(cursor,
                "message_link_description")
        val _cursorIndexOfMessageLinkType: Int = CursorUtil.b(cursor, "message_link_type")
        val _cursorIndexOfMessageLink: Int = CursorUtil.b(cursor, "message_link")
        val _cursorIndexOfMessageRandom: Int = CursorUtil.b(cursor, "message_random")
        val _cursorIndexOfMessageAttachmentFilename: Int = CursorUtil.b(cursor,
                "message_attachment_filename")
        val _cursorIndexOfMessageEventType: Int = CursorUtil.b(cursor, "message_event_type")
        val _cursorIndexOfMessageEventPerformerUserId: Int = CursorUtil.b(cursor,
                "message_event_performer_user_id")
        val _cursorIndexOfMessageEventTargetUserId: Int = CursorUtil.b(cursor,
                "message_event_target_user_id")
        val _cursorIndexOfMessageEventNewChatAvatarId: Int = CursorUtil.b(cursor,
                "message_event_new_chat_avatar_id")
        val _cursorIndexOfMessageEventOldUsername: Int = CursorUtil.b(cursor,
                "message_event_old_username")
        val _cursorIndexOfMessageEventNewUsername: Int = CursorUtil.b(cursor,
                "message_event_new_username")
        val _cursorIndexOfMessageEventNewChatName: Int = CursorUtil.b(cursor,
                "message_event_new_chat_name")
        val _cursorIndexOfMessageEventNewChatDescription: Int = CursorUtil.b(cursor,
                "message_event_new_chat_description")
        val _cursorIndexOfMessageEventContent: Int = CursorUtil.b(cursor,
                "message_event_content")
        val _cursorIndexOfMessageEventPerformerUserNickname: Int = CursorUtil.b(cursor,
                "message_event_performer_user_nickname")
        val _cursorIndexOfMessageEventTargetUserNickname: Int = CursorUtil.b(cursor,
                "message_event_target_user_nickname")
        val _cursorIndexOfMessageQuotedServerId: Int = CursorUtil.b(cursor,
                "message_quoted_server_id")
        val _cursorIndexOfMessagePinned: Int = CursorUtil.b(cursor, "message_pinned")
        val _cursorIndexOfMessagePinnedBy: Int = CursorUtil.b(cursor, "message_pinned_by")
        val _cursorIndexOfMessagePinnedAt: Int = CursorUtil.b(cursor, "message_pinned_at")
        val _cursorIndexOfMessageAudioTitle: Int = CursorUtil.b(cursor, "message_audio_title")
        val _cursorIndexOfMessageAudioGenre: Int = CursorUtil.b(cursor, "message_audio_genre")
        val _cursorIndexOfMessageAudioAlbum: Int = CursorUtil.b(cursor, "message_audio_album")
        val _cursorIndexOfMessageAudioArtist: Int = CursorUtil.b(cursor, "message_audio_artist")
        val _cursorIndexOfMessageLocationLatitude: Int = CursorUtil.b(cursor,
                "message_location_latitude")
        val _cursorIndexOfMessageLocationLongitude: Int = CursorUtil.b(cursor,
                "message_location_longitude")
        val _cursorIndexOfMessageGroupCommentsId: Int = CursorUtil.b(cursor,
                "message_group_comments_id")
        val _cursorIndexOfMessageGroupCommentsStId: Int = CursorUtil.b(cursor,
                "message_group_comments_st_id")
        val _cursorIndexOfMessageCommentsCount: Int = CursorUtil.b(cursor,
                "message_comments_count")
        val _cursorIndexOfMessageAnnouncementStId: Int = CursorUtil.b(cursor,
                "message_announcement_st_id")
        val _cursorIndexOfMessageChannelStId: Int = CursorUtil.b(cursor, "message_channel_st_id")
        val _cursorIndexOfMessageStoryActiveTill: Int = CursorUtil.b(cursor,
                "message_story_active_till")
        val _cursorIndexOfMessageStoryUserStid: Int = CursorUtil.b(cursor,
                "message_story_user_stid")
        val _cursorIndexOfMessageStoryId: Int = CursorUtil.b(cursor, "message_story_id")
        // Unlike every other name in this block, this one carries no message_ prefix.
        val _cursorIndexOfAttachmentTextFallback: Int = CursorUtil.b(cursor,
                "attachment_text_fallback")
        val _cursorIndexOfMessageShowInConversation: Int = CursorUtil.b(cursor,
                "message_show_in_conversation")
        val _cursorIndexOfMessageActionFor: Int = CursorUtil.b(cursor, "message_action_for")
        // Six relation maps, each keyed by the value its relation hangs on. Chat id keys chat,
        // users and dlrs. The quoted server id keys the replied message. The stid keys reactions;
        // it is a String, hence ArrayMap instead of LongSparseArray. Server id keys mentions. All
        // six start empty and receive keys only during the first pass.
        val _collectionChat: LongSparseArray<ChatDbEntity?> = LongSparseArray<ChatDbEntity?>()
        val _collectionUsers: LongSparseArray<MutableList<UserDbEntity>> = LongSparseArray<MutableList<UserDbEntity>>()
        val _collectionDlrs: LongSparseArray<MutableList<DlrDbEntity>> = LongSparseArray<MutableList<DlrDbEntity>>()
        val _collectionMessages: LongSparseArray<MessageDbEntity?> = LongSparseArray<MessageDbEntity?>()
        val _collectionReactions: ArrayMap<String, MutableList<ReactionEntity>> = ArrayMap<String, MutableList<ReactionEntity>>()
        val _collectionMentions: LongSparseArray<MutableList<MentionDbEntity>> = LongSparseArray<MutableList<MentionDbEntity>>()
        // The first pass builds no entity; it only registers keys. Single-value relations get null
        // written under their key. List relations get a new empty ArrayList only when h(key, null)
        // gives null for that key.
        while (cursor.moveToNext()) {
            val _key: Long = cursor.getLong(_cursorIndexOfMessageChatId)
            // Null is written on every row, whatever the key already holds, because nothing has
            // been fetched yet while this loop runs.
            _collectionChat.l(_key, null)
            val _tmpKey: Long = cursor.getLong(_cursorIndexOfMessageChatId)
            // The users list is keyed by the message's chat id, not by the message itself. Rows
            // from one chat therefore share one key.
            if (_collectionUsers.h(_tmpKey, null) == null) {
                _collectionUsers.l(_tmpKey, ArrayList<UserDbEntity>())
            }
            // Dlrs use the same chat-id key as users; the column is simply read again.
            val _tmpKey_1: Long = cursor.getLong(_cursorIndexOfMessageChatId)
            if (_collectionDlrs.h(_tmpKey_1, null) == null) {
                _collectionDlrs.l(_tmpKey_1, ArrayList<DlrDbEntity>())
            }
            // The replied-message relation is keyed by quoted_server_id, not by replied_msgid. The
            // second pass reads the replied message back through the same column, so the two reads
            // have to stay in step.
            val _key_1: Long = cursor.getLong(_cursorIndexOfMessageQuotedServerId)
            _collectionMessages.l(_key_1, null)
            // A row whose stid is NULL registers no reactions key. In the second pass such a row
            // gets an empty reactions list instead of a map lookup.
            if (!cursor.isNull(_cursorIndexOfMessageStid)) {
                val _key_3: String? = cursor.getString(_cursorIndexOfMessageStid)
                if (_collectionReactions.getOrDefault(_key_3, null) == null) {
                    _collectionReactions.put(_key_3, ArrayList<ReactionEntity>())
                }
            }
            // Mentions are keyed by the message's own server id, read as a Long.
            val _key_2: Long = cursor.getLong(_cursorIndexOfMessageServerId)
            if (_collectionMentions.h(_key_2, null) == null) {
                _collectionMentions.l(_key_2, ArrayList<MentionDbEntity>())
            }
        }
        // Rewinds to before the first row so the second while(moveToNext) starts again at row 0.
        // Without this the second loop would see no rows, and every page would come back empty.
        cursor.moveToPosition(-1)
        // These calls run after every key is known and before any join is built. The second pass
        // only reads back what each map holds by then. Each call receives the map from the
        // matching relation declared above, and the six calls do not depend on each other's maps.
        mainDao.__fetchRelationshipchatsAsseStAndroidDbEntityChatDbEntity(_collectionChat)
        mainDao.__fetchRelationshipusersAsseStAndroidDbEntityUserDbEntity(_collectionUsers)
        mainDao.__fetchRelationshipdlrsAsseStAndroidDbEntityDlrDbEntity(_collectionDlrs)
        mainDao.__fetchRelationshipmessagesAsseStAndroidDbEntityMessageDbEntity(_collectionMessages)
        mainDao.__fetchRelationshipreactionsAsseStAndroidDbEntityReactionEntity(_collectionReactions)
        mainDao.__fetchRelationshipmentionsAsseStAndroidDbEntityMentionDbEntity(_collectionMentions)
        // Presized to the row count, which is also the final size, since every row adds exactly
        // one join.
        val _result: MutableList<MessageChatJoin> = ArrayList<MessageChatJoin>(cursor.getCount())
        while (cursor.moveToNext()) {
          val _item: MessageDbEntity
          _item = MessageDbEntity()
          // Non-null columns are copied with a plain getLong or getInt. Nullable text columns get
          // an isNull check first, so a SQL NULL becomes a Kotlin null instead of being read
          // through getString.
          _item.idRow = cursor.getLong(_cursorIndexOfMessageIdRow)
          _item.chatId = cursor.getLong(_cursorIndexOfMessageChatId)
          if (cursor.isNull(_cursorIndexOfMessageChatStId)) {
            _item.chatStId = null
          } else {
            _item.chatStId = cursor.getString(_cursorIndexOfMessageChatStId)
          }
          _item.userId = cursor.getLong(_cursorIndexOfMessageUserId)
          if (cursor.isNull(_cursorIndexOfMessageUserInChatId)) {
            _item.userInChatId = null
          } else {
            _item.userInChatId = cursor.getString(_cursorIndexOfMessageUserInChatId)
          }
          _item.serverId = cursor.getLong(_cursorIndexOfMessageServerId)
          // stid is read with the same null rule the first pass used for the reactions key, so the
          // two passes agree on which rows have a stid.
          if (cursor.isNull(_cursorIndexOfMessageStid)) {
            _item.stid = null
          } else {
            _item.stid = cursor.getString(_cursorIndexOfMessageStid)
          }
          _item.clientId = cursor.getLong(_cursorIndexOfMessageClientId)
          _item.repliedMsgId = cursor.getLong(_cursorIndexOfMessageRepliedMsgid)
          _item.repliedUsrId = cursor.getLong(_cursorIndexOfMessageRepliedUsrid)
          if (cursor.isNull(_cursorIndexOfMessageRepliedTxt)) {
            _item.repliedTxt = null
          } else {
            _item.repliedTxt = cursor.getString(_cursorIndexOfMessageRepliedTxt)
          }
          if (cursor.isNull(_cursorIndexOfMessageRepliedAttid)) {
            _item.repliedAttId = null
          } else {
            _item.repliedAttId = cursor.getString(_cursorIndexOfMessageRepliedAttid)
          }
          if (cursor.isNull(_cursorIndexOfMessageRepliedAtturl)) {
            _item.repliedAttUrl = null
          } else {
            _item.repliedAttUrl = cursor.getString(_cursorIndexOfMessageRepliedAtturl)
          }
          if (cursor.isNull(_cursorIndexOfMessageRepliedAtttype)) {
            _item.repliedAttType = null
          } else {
            _item.repliedAttType = cursor.getString(_cursorIndexOfMessageRepliedAtttype)
          }
          // Plain Long columns such as remindAt have no null check. Whatever getLong yields for a
          // NULL cell is what the entity stores.
          _item.remindAt = cursor.getLong(_cursorIndexOfMessageRemindAt)
          val _tmp: Int
          // Booleans are stored as integers, and any nonzero value counts as true: 1 gives true, 0
          // gives false, and 2 would also give true. The same rule applies to isEvent, isFromMe,
          // attachmentVoice, pinned and showInConversation.
          _tmp = cursor.getInt(_cursorIndexOfMessageIsFavourite)
          _item.isFavourite = _tmp != 0
          // isNotified is read as a Long and not turned into a Boolean like isFavourite, so its
          // raw number reaches the entity unchanged.
          _item.isNotified = cursor.getLong(_cursorIndexOfMessageIsNotified)
          _item.sourceClientType = cursor.getInt(_cursorIndexOfMessageSourceClientType)
          _item.status = cursor.getInt(_cursorIndexOfMessageStatus)
          if (cursor.isNull(_cursorIndexOfMessageText)) {
            _item.text = null
          } else {
            _item.text = cursor.getString(_cursorIndexOfMessageText)
          }
          if (cursor.isNull(_cursorIndexOfMessageReachText)) {
            _item.reachText = null
          } else {
            _item.reachText = cursor.getString(_cursorIndexOfMessageReachText)
          }
          val _tmp_1: Int
          _tmp_1 = cursor.getInt(_cursorIndexOfMessageIsEvent)
          _item.isEvent = _tmp_1 != 0
          val _tmp_2: Int
          _tmp_2 = cursor.getInt(_cursorIndexOfMessageIsFromMe)
          _item.isFromMe = _tmp_2 != 0
          _item.timeReceivedAt = cursor.getLong(_cursorIndexOfMessageTimeReceivedAt)
          _item.timeCreatedAt = cursor.getLong(_cursorIndexOfMessageTimeCreatedAt)
          if (cursor.isNull(_cursorIndexOfMessageAttachmentLocalFile)) {
            _item.attachmentLocalFile = null
          } else {
            _item.attachmentLocalFile = cursor.getString(_cursorIndexOfMessageAttachmentLocalFile)
          }
          if (cursor.isNull(_cursorIndexOfMessageAttachmentLocalTempFile)) {
            _item.attachmentLocalTempFile = null
          } else {
            _item.attachmentLocalTempFile = cursor.getString(_cursorIndexOfMessageAttachmentLocalTempFile)
          }
          if (cursor.isNull(_cursorIndexOfMessageAttachmentMime)) {
            _item.attachmentMime = null
          } else {
            _item.attachmentMime = cursor.getString(_cursorIndexOfMessageAttachmentMime)
          }
          if (cursor.isNull(_cursorIndexOfMessageAttachmentType)) {
            _item.attachmentType = null
          } else {
            _item.attachmentType = cursor.getString(_cursorIndexOfMessageAttachmentType)
          }
          _item.attachmentId = cursor.getLong(_cursorIndexOfMessageAttachmentId)
          if (cursor.isNull(_cursorIndexOfMessageAttachmentUrlFull)) {
            _item.attachmentUrlFull = null
          } else {
            _item.attachmentUrlFull = cursor.getString(_cursorIndexOfMessageAttachmentUrlFull)
          }
          if (cursor.isNull(_cursorIndexOfMessageAttachmentUrlThumb)) {
            _item.attachmentUrlThumb = null
          } else {
            _item.attachmentUrlThumb = cursor.getString(_cursorIndexOfMessageAttachmentUrlThumb)
          }
          if (cursor.isNull(_cursorIndexOfMessageAttachmentUrlMiniThumb)) {
            _item.attachmentUrlMiniThumb = null
          } else {
            _item.attachmentUrlMiniThumb = cursor.getString(_cursorIndexOfMessageAttachmentUrlMiniThumb)
          }
          if (cursor.isNull(_cursorIndexOfMessageAttachmentUrlMicroThumb)) {
            _item.attachmentUrlMicroThumb = null
          } else {
            _item.attachmentUrlMicroThumb = cursor.getString(_cursorIndexOfMessageAttachmentUrlMicroThumb)
          }
          _item.attachmentReferenceId = cursor.getLong(_cursorIndexOfMessageAttachmentReferenceId)
          _item.attachmentDuration = cursor.getLong(_cursorIndexOfMessageAttachmentDuration)
          // Width and height are read as Ints, while duration and size just below are read as
          // Longs; the getter has to match each entity field's type.
          _item.attachmentWidth = cursor.getInt(_cursorIndexOfMessageAttachmentWidth)
          _item.attachmentHeight = cursor.getInt(_cursorIndexOfMessageAttachmentHeight)
          _item.attachmentSize = cursor.getLong(_cursorIndexOfMessageAttachmentSize)
          val _tmp_3: Int
          _tmp_3 = cursor.getInt(_cursorIndexOfMessageAttachmentVoice)
          _item.attachmentVoice = _tmp_3 != 0
          _item.attachmentOutgoingQuality = cursor.getInt(_cursorIndexOfMessageAttachmentOutgoingQuality)
          if (cursor.isNull(_cursorIndexOfMessageLinkTitle)) {
            _item.linkTitle = null
          } else {
            _item.linkTitle = cursor.getString(_cursorIndexOfMessageLinkTitle)
          }
          if (cursor.isNull(_cursorIndexOfMessageLinkDescription)) {
            _item.linkDescription = null
          } else {
            _item.linkDescription = cursor.getString(_cursorIndexOfMessageLinkDescription)
          }
          if (cursor.isNull(_cursorIndexOfMessageLinkType)) {
            _item.linkType = null
          } else {
            _item.linkType = cursor.getString(_cursorIndexOfMessageLinkType)
          }
          if (cursor.isNull(_cursorIndexOfMessageLink)) {
            _item.link = null
          } else {
            _item.link = cursor.getString(_cursorIndexOfMessageLink)
          }
          if (cursor.isNull(_cursorIndexOfMessageRandom)) {
            _item.random = null
          } else {
            _item.random = cursor.getString(_cursorIndexOfMessageRandom)
          }
          if (cursor.isNull(_cursorIndexOfMessageAttachmentFilename)) {
            _item.attachmentFilename = null
          } else {
            _item.attachmentFilename = cursor.getString(_cursorIndexOfMessageAttachmentFilename)
          }
          if (cursor.isNull(_cursorIndexOfMessageEventType)) {
            _item.eventType = null
          } else {
            _item.eventType = cursor.getString(_cursorIndexOfMessageEventType)
          }
          _item.eventPerformerUserId = cursor.getLong(_cursorIndexOfMessageEventPerformerUserId)
          _item.eventTargetUserId = cursor.getLong(_cursorIndexOfMessageEventTargetUserId)
          _item.eventNewChatAvatarId = cursor.getLong(_cursorIndexOfMessageEventNewChatAvatarId)
          if (cursor.isNull(_cursorIndexOfMessageEventOldUsername)) {
            _item.eventOldUsername = null
          } else {
            _item.eventOldUsername = cursor.getString(_cursorIndexOfMessageEventOldUsername)
          }
          if (cursor.isNull(_cursorIndexOfMessageEventNewUsername)) {
            _item.eventNewUsername = null
          } else {
            _item.eventNewUsername = cursor.getString(_cursorIndexOfMessageEventNewUsername)
          }
          if (cursor.isNull(_cursorIndexOfMessageEventNewChatName)) {
            _item.eventNewChatName = null
          } else {
            _item.eventNewChatName = cursor.getString(_cursorIndexOfMessageEventNewChatName)
          }
          if (cursor.isNull(_cursorIndexOfMessageEventNewChatDescription)) {
            _item.eventNewChatDescription = null
          } else {
            _item.eventNewChatDescription = cursor.getString(_cursorIndexOfMessageEventNewChatDescription)
          }
          if (cursor.isNull(_cursorIndexOfMessageEventContent)) {
            _item.eventContent = null
          } else {
            _item.eventContent = cursor.getString(_cursorIndexOfMessageEventContent)
          }
          if (cursor.isNull(_cursorIndexOfMessageEventPerformerUserNickname)) {
            _item.eventPerformerUserNickname = null
          } else {
            _item.eventPerformerUserNickname = cursor.getString(_cursorIndexOfMessageEventPerformerUserNickname)
          }
          if (cursor.isNull(_cursorIndexOfMessageEventTargetUserNickname)) {
            _item.eventTargetUserNickname = null
          } else {
            _item.eventTargetUserNickname = cursor.getString(_cursorIndexOfMessageEventTargetUserNickname)
          }
          _item.quotedServerId = cursor.getLong(_cursorIndexOfMessageQuotedServerId)
          val _tmp_4: Int
          _tmp_4 = cursor.getInt(_cursorIndexOfMessagePinned)
          _item.pinned = _tmp_4 != 0
          _item.pinnedBy = cursor.getLong(_cursorIndexOfMessagePinnedBy)
          _item.pinnedAt = cursor.getLong(_cursorIndexOfMessagePinnedAt)
          if (cursor.isNull(_cursorIndexOfMessageAudioTitle)) {
            _item.audioTitle = null
          } else {
            _item.audioTitle = cursor.getString(_cursorIndexOfMessageAudioTitle)
          }
          if (cursor.isNull(_cursorIndexOfMessageAudioGenre)) {
            _item.audioGenre = null
          } else {
            _item.audioGenre = cursor.getString(_cursorIndexOfMessageAudioGenre)
          }
          if (cursor.isNull(_cursorIndexOfMessageAudioAlbum)) {
            _item.audioAlbum = null
          } else {
            _item.audioAlbum = cursor.getString(_cursorIndexOfMessageAudioAlbum)
          }
          if (cursor.isNull(_cursorIndexOfMessageAudioArtist)) {
            _item.audioArtist = null
          } else {
            _item.audioArtist = cursor.getString(_cursorIndexOfMessageAudioArtist)
          }
          // Coordinates are read with getDouble, which keeps fractional degrees such as 59.33.
          // Neither coordinate has an isNull branch.
          _item.locationLatitude = cursor.getDouble(_cursorIndexOfMessageLocationLatitude)
          _item.locationLongitude = cursor.getDouble(_cursorIndexOfMessageLocationLongitude)
          // Unlike most numeric columns, groupCommentsId and commentsCount keep NULL as null. A
          // stored count of 0 and an absent count therefore stay distinct on the entity.
          if (cursor.isNull(_cursorIndexOfMessageGroupCommentsId)) {
            _item.groupCommentsId = null
          } else {
            _item.groupCommentsId = cursor.getLong(_cursorIndexOfMessageGroupCommentsId)
          }
          if (cursor.isNull(_cursorIndexOfMessageGroupCommentsStId)) {
            _item.groupCommentsStId = null
          } else {
            _item.groupCommentsStId = cursor.getString(_cursorIndexOfMessageGroupCommentsStId)
          }
          if (cursor.isNull(_cursorIndexOfMessageCommentsCount)) {
            _item.commentsCount = null
          } else {
            _item.commentsCount = cursor.getLong(_cursorIndexOfMessageCommentsCount)
          }
          if (cursor.isNull(_cursorIndexOfMessageAnnouncementStId)) {
            _item.announcementStId = null
          } else {
            _item.announcementStId = cursor.getString(_cursorIndexOfMessageAnnouncementStId)
          }
          if (cursor.isNull(_cursorIndexOfMessageChannelStId)) {
            _item.channelStId = null
          } else {
            _item.channelStId = cursor.getString(_cursorIndexOfMessageChannelStId)
          }
          // storyActiveTill first passes through a nullable Long, so a NULL column reaches
          // mainDao.dateTimeConverter.fromMillis as null rather than as a number. The converter's
          // result is stored as is.
          val _tmp_5: Long?
          if (cursor.isNull(_cursorIndexOfMessageStoryActiveTill)) {
            _tmp_5 = null
          } else {
            _tmp_5 = cursor.getLong(_cursorIndexOfMessageStoryActiveTill)
          }
          _item.storyActiveTill = mainDao.dateTimeConverter.fromMillis(_tmp_5)
          if (cursor.isNull(_cursorIndexOfMessageStoryUserStid)) {
            _item.storyUserStid = null
          } else {
            _item.storyUserStid = cursor.getString(_cursorIndexOfMessageStoryUserStid)
          }
          if (cursor.isNull(_cursorIndexOfMessageStoryId)) {
            _item.storyId = null
          } else {
            _item.storyId = cursor.getString(_cursorIndexOfMessageStoryId)
          }
          if (cursor.isNull(_cursorIndexOfAttachmentTextFallback)) {
            _item.attachmentTextFallback = null
          } else {
            _item.attachmentTextFallback = cursor.getString(_cursorIndexOfAttachmentTextFallback)
          }
          val _tmp_6: Int
          _tmp_6 = cursor.getInt(_cursorIndexOfMessageShowInConversation)
          _item.showInConversation = _tmp_6 != 0
          if (cursor.isNull(_cursorIndexOfMessageActionFor)) {
            _item.actionFor = null
          } else {
            _item.actionFor = cursor.getString(_cursorIndexOfMessageActionFor)
          }
            // Looks up the chat under the same chat-id key the first pass used. The result may be
            // null and is passed to the join as ChatDbEntity? with no fallback.
            val _tmpChatId: Long = cursor.getLong(_cursorIndexOfMessageChatId)
            val _tmpChatNullable: ChatDbEntity? = _collectionChat.h(_tmpChatId, null)
            val _tmpChat: ChatDbEntity?
            _tmpChat = _tmpChatNullable
            // Users and dlrs are also looked up by chat id, so messages from one chat use the same
            // key. If the lookup gives null, a fresh empty list takes its place, so the join never
            // gets a null list here.
            val _tmpUsersCollectionKey: Long = cursor.getLong(_cursorIndexOfMessageChatId)
            var _tmpUsersCollection: MutableList<UserDbEntity>?
            _tmpUsersCollection = _collectionUsers.h(_tmpUsersCollectionKey, null)
            if(_tmpUsersCollection == null) {
              _tmpUsersCollection = ArrayList<UserDbEntity>()
            }
            val _tmpDlrsCollectionKey: Long = cursor.getLong(_cursorIndexOfMessageChatId)
            var _tmpDlrsCollection: MutableList<DlrDbEntity>?
            _tmpDlrsCollection = _collectionDlrs.h(_tmpDlrsCollectionKey, null)
            if(_tmpDlrsCollection == null) {
              _tmpDlrsCollection = ArrayList<DlrDbEntity>()
            }
            // Reads the same quoted_server_id column that keyed this map in the first pass. The
            // replied message stays nullable and gets no fallback.
            val _tmpRepliedMessageCollectionKey: Long = cursor.getLong(_cursorIndexOfMessageQuotedServerId)
            val _tmpRepliedMessageNullable: MessageDbEntity? =
            _collectionMessages.h(_tmpRepliedMessageCollectionKey, null)
            // A NULL stid skips the map and starts from null. A non-null stid with nothing under
            // it also yields null. In both cases the check below replaces null with an empty list.
            var _tmpReactionsCollection: MutableList<ReactionEntity>?
            if (cursor.isNull(_cursorIndexOfMessageStid)) {
              _tmpReactionsCollection = null
            } else {
              val _tmpReactionsCollectionKey: String? = cursor.getString(_cursorIndexOfMessageStid)
              _tmpReactionsCollection =
                      _collectionReactions.getOrDefault(_tmpReactionsCollectionKey, null)
            }
            if(_tmpReactionsCollection == null) {
              _tmpReactionsCollection = ArrayList<ReactionEntity>()
            }
            // Mentions are looked up by server id, the same column that keyed them in the first
            // pass.
            val _tmpMentionsCollectionKey: Long = cursor.getLong(_cursorIndexOfMessageServerId)
            var _tmpMentionsCollection: MutableList<MentionDbEntity>?
            _tmpMentionsCollection = _collectionMentions.h(_tmpMentionsCollectionKey, null)
            if(_tmpMentionsCollection == null) {
              _tmpMentionsCollection = ArrayList<MentionDbEntity>()
            }
            // Only the chat and the replied message can be null at this point. After the fallbacks
            // above, the users, dlrs, reactions and mentions lists are always non-null.
            val _tmpItem = MessageChatJoin(_item, _tmpChat, _tmpUsersCollection, _tmpDlrsCollection, _tmpRepliedMessageNullable, _tmpReactionsCollection, _tmpMentionsCollection)
            _result.add(_tmpItem)
        }
        // Items come out in cursor order, which is the row order of the page query.
        return _result
    }
}
