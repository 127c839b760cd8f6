/*
 * Runs one prepared Room query and turns each result row into a MessageChatJoin: a message entity
 * together with its chat, the chat's users, dlrs, quoted message, reactions and mentions. It makes
 * two passes over one cursor. The first pass only gathers relation keys (chat id, quoted server
 * id, stid, server id) into six keyed collections. Those collections then go to the DAO's
 * relationship fetch helpers, and the second pass builds each message and reads its relations back
 * out of the same collections by the same keys. All database work sits between dao.__db.c() and
 * dao.__db.h(), and the query itself is released only in finalize, never by call.
 */
package se.elvivel.android.db.dao

import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.concurrent.Callable
import se.elvivel.android.db.entity.ChatDbEntity
import se.elvivel.android.db.entity.DlrDbEntity
import se.elvivel.android.db.entity.MentionDbEntity
import se.elvivel.android.db.entity.MessageDbEntity
import se.elvivel.android.db.entity.ReactionDbEntity
import se.elvivel.android.db.entity.UserDbEntity
import se.elvivel.android.db.entity.join.MessageChatJoin

/**
 * Holds the DAO, whose database, date-time converter and relationship helpers the call uses, and
 * the query to run. Neither is reassigned after construction, so every call runs the same query
 * against the same database and returns a newly built list.
 */
internal class MessageChatJoinQuery(
    private val dao: MainDao_Impl,
    private val query: RoomSQLiteQuery
) : Callable<List<MessageChatJoin>> {
    /**
     * Any exception from opening the cursor, from the fetch helpers or from mapping a row reaches
     * the caller only after both finally blocks have run, and no partial list is returned in that
     * case.
     */
    @Throws(Exception::class)
    override fun call(): List<MessageChatJoin> {
        // This local shadows the constructor property of the same name, so the rest of the body
        // reads the DAO through this val.
        val dao = dao
        // This call pairs with dao.__db.h() in the outer finally, which runs on every exit path.
        // Opening the cursor, both passes and all six relationship fetches happen between the two
        // calls.
        dao.__db.c()
        // The outer try covers the cursor's whole life, so the closing call below still runs when
        // DBUtil.query itself throws and no cursor exists to close.
        try {
            // Opens the cursor for the single query given at construction. The same cursor is
            // walked twice below, once for keys and once for entities, so the code relies on it
            // supporting a rewind to position -1.
            val cursor = DBUtil.query(dao.__db, query, true)
            // The inner try guards only the cursor, so it is closed before the outer finally runs,
            // whatever happens while reading rows.
            try {
                // Each value looked up here by column name is later passed as the column argument
                // to the cursor's isNull and typed getters. They are looked up once, before the
                // loops, so the per-row code never repeats a lookup by name.
                val idRow = CursorUtil.b(cursor, "message_id_row")
                val chatId = CursorUtil.b(cursor, "message_chat_id")
                val chatStId = CursorUtil.b(cursor, "message_chat_st_id")
                val userId = CursorUtil.b(cursor, "message_user_id")
                val userInChatId = CursorUtil.b(cursor, "message_user_in_chat_id")
                val serverId = CursorUtil.b(cursor, "message_server_id")
                val stid = CursorUtil.b(cursor, "message_stid")
                val clientId = CursorUtil.b(cursor, "message_client_id")
                val repliedMsgid = CursorUtil.b(cursor, "message_replied_msgid")
                val repliedUsrid = CursorUtil.b(cursor, "message_replied_usrid")
                val repliedTxt = CursorUtil.b(cursor, "message_replied_txt")
                val repliedAttid = CursorUtil.b(cursor, "message_replied_attid")
                val repliedAtturl = CursorUtil.b(cursor, "message_replied_atturl")
                val repliedAtttype = CursorUtil.b(cursor, "message_replied_atttype")
                val remindAt = CursorUtil.b(cursor, "message_remind_at")
                val isFavourite = CursorUtil.b(cursor, "message_is_favourite")
                val isNotified = CursorUtil.b(cursor, "message_is_notified")
                val sourceClientType = CursorUtil.b(cursor, "message_source_client_type")
                val status = CursorUtil.b(cursor, "message_status")
                val text = CursorUtil.b(cursor, "message_text")
                val reachText = CursorUtil.b(cursor, "message_reach_text")
                val isEvent = CursorUtil.b(cursor, "message_is_event")
                val isFromMe = CursorUtil.b(cursor, "message_is_from_me")
                val timeReceivedAt = CursorUtil.b(cursor, "message_time_received_at")
                val timeCreatedAt = CursorUtil.b(cursor, "message_time_created_at")
                val attachmentLocalFile = CursorUtil.b(cursor, "message_attachment_local_file")
                val attachmentLocalTempFile =
                    CursorUtil.b(cursor, "message_attachment_local_temp_file")
                val attachmentMime = CursorUtil.b(cursor, "message_attachment_mime")
                val attachmentType = CursorUtil.b(cursor, "message_attachment_type")
                val attachmentId = CursorUtil.b(cursor, "message_attachment_id")
                val attachmentUrlFull = CursorUtil.b(cursor, "message_attachment_url_full")
                val attachmentUrlThumb = CursorUtil.b(cursor, "message_attachment_url_thumb")
                val attachmentUrlMiniThumb =
                    CursorUtil.b(cursor, "message_attachment_url_mini_thumb")
                val attachmentUrlMicroThumb =
                    CursorUtil.b(cursor, "message_attachment_url_micro_thumb")
                val attachmentReferenceId = CursorUtil.b(cursor, "message_attachment_reference_id")
                val attachmentDuration = CursorUtil.b(cursor, "message_attachment_duration")
                val attachmentWidth = CursorUtil.b(cursor, "message_attachment_width")
                val attachmentHeight = CursorUtil.b(cursor, "message_attachment_height")
                val attachmentSize = CursorUtil.b(cursor, "message_attachment_size")
                val attachmentVoice = CursorUtil.b(cursor, "message_attachment_voice")
                val attachmentOutgoingQuality =
                    CursorUtil.b(cursor, "message_attachment_outgoing_quality")
                val linkTitle = CursorUtil.b(cursor, "message_link_title")
                val linkDescription = CursorUtil.b(cursor, "message_link_description")
                val linkType = CursorUtil.b(cursor, "message_link_type")
                val link = CursorUtil.b(cursor, "message_link")
                val random = CursorUtil.b(cursor, "message_random")
                val attachmentFilename = CursorUtil.b(cursor, "message_attachment_filename")
                val eventType = CursorUtil.b(cursor, "message_event_type")
                val eventPerformerUserId = CursorUtil.b(cursor, "message_event_performer_user_id")
                val eventTargetUserId = CursorUtil.b(cursor, "message_event_target_user_id")
                val eventNewChatAvatarId = CursorUtil.b(cursor, "message_event_new_chat_avatar_id")
                val eventOldUsername = CursorUtil.b(cursor, "message_event_old_username")
                val eventNewUsername = CursorUtil.b(cursor, "message_event_new_username")
                val eventNewChatName = CursorUtil.b(cursor, "message_event_new_chat_name")
                val eventNewChatDescription =
                    CursorUtil.b(cursor, "message_event_new_chat_description")
                val eventContent = CursorUtil.b(cursor, "message_event_content")
                val eventPerformerUserNickname =
                    CursorUtil.b(cursor, "message_event_performer_user_nickname")
                val eventTargetUserNickname =
                    CursorUtil.b(cursor, "message_event_target_user_nickname")
                val quotedServerId = CursorUtil.b(cursor, "message_quoted_server_id")
                val pinned = CursorUtil.b(cursor, "message_pinned")
                val pinnedBy = CursorUtil.b(cursor, "message_pinned_by")
                val pinnedAt = CursorUtil.b(cursor, "message_pinned_at")
                val audioTitle = CursorUtil.b(cursor, "message_audio_title")
                val audioGenre = CursorUtil.b(cursor, "message_audio_genre")
                val audioAlbum = CursorUtil.b(cursor, "message_audio_album")
                val audioArtist = CursorUtil.b(cursor, "message_audio_artist")
                val locationLatitude = CursorUtil.b(cursor, "message_location_latitude")
                val locationLongitude = CursorUtil.b(cursor, "message_location_longitude")
                val groupCommentsId = CursorUtil.b(cursor, "message_group_comments_id")
                val groupCommentsStId = CursorUtil.b(cursor, "message_group_comments_st_id")
                val commentsCount = CursorUtil.b(cursor, "message_comments_count")
                val announcementStId = CursorUtil.b(cursor, "message_announcement_st_id")
                val channelStId = CursorUtil.b(cursor, "message_channel_st_id")
                val storyActiveTill = CursorUtil.b(cursor, "message_story_active_till")
                val storyUserStid = CursorUtil.b(cursor, "message_story_user_stid")
                val storyId = CursorUtil.b(cursor, "message_story_id")
                // Unlike every other column name in this list, this one carries no message_
                // prefix, so the query has to expose it under exactly this name.
                val attachmentTextFallback = CursorUtil.b(cursor, "attachment_text_fallback")
                val showInConversation = CursorUtil.b(cursor, "message_show_in_conversation")
                val actionFor = CursorUtil.b(cursor, "message_action_for")
                // The six collections link relation keys to related rows. Chat, users and dlrs are
                // keyed by the message's chat id, the quoted message by quoted server id,
                // reactions by the text stid, and mentions by the message's own server id. The
                // first pass offers keys to them and the second reads from them, so both passes
                // must use the same key column for each relation.
                val _collectionchat = LongSparseArray<ChatDbEntity?>()
                val _collectionusers = LongSparseArray<MutableList<UserDbEntity>?>()
                val _collectiondlrs = LongSparseArray<MutableList<DlrDbEntity>?>()
                val _collectionquotedMessage = LongSparseArray<MessageDbEntity?>()
                // Reactions use an ArrayMap with String keys because stid is read as text. Every
                // other relation is keyed by a long and uses a LongSparseArray.
                val _collectionreactions = ArrayMap<String, MutableList<ReactionDbEntity>?>()
                val _collectionmentions = LongSparseArray<MutableList<MentionDbEntity>?>()
                // First pass: it only gathers the keys each relation needs and builds no entity
                // yet. Every check below calls l only when get finds no non-null value for the
                // key, so a key whose entry already holds a list is not offered again on later
                // rows. For example, with rows from chat 7 and chat 9, only chat ids 7 and 9 ever
                // reach the chat, users and dlrs collections.
                while (cursor.moveToNext()) {
                    // Chat, users and dlrs all use the same chatId column. Each relation reads it
                    // again from the cursor instead of sharing one variable.
                    val _tmpKey = cursor.getLong(chatId)
                    // Chat entries are given null as their value, so this get check comes out null
                    // again on every later row with the same chat id, and that key is passed to l
                    // once per such row.
                    if (_collectionchat.get(_tmpKey) == null) {
                        _collectionchat.l(_tmpKey, null)
                    }
                    val _tmpKey_1 = cursor.getLong(chatId)
                    if (_collectionusers.get(_tmpKey_1) == null) {
                        // Users and dlrs start each key with an empty list, unlike chat and quoted
                        // message, whose values start as null.
                        _collectionusers.l(_tmpKey_1, ArrayList<UserDbEntity>())
                    }
                    val _tmpKey_2 = cursor.getLong(chatId)
                    if (_collectiondlrs.get(_tmpKey_2) == null) {
                        _collectiondlrs.l(_tmpKey_2, ArrayList<DlrDbEntity>())
                    }
                    // The quoted-message key comes from getLong with no null check, so every row
                    // offers a key here, including rows for messages that quote nothing.
                    val _tmpKey_3 = cursor.getLong(quotedServerId)
                    if (_collectionquotedMessage.get(_tmpKey_3) == null) {
                        _collectionquotedMessage.l(_tmpKey_3, null)
                    }
                    // stid is nullable. A row with a null stid offers no reaction key at all, and
                    // later receives an empty reaction list.
                    val _tmpKey_4 = if (cursor.isNull(stid)) {
                        null
                    } else {
                        cursor.getString(stid)
                    }
                    if (_tmpKey_4 != null) {
                        // The ArrayMap lookup plays the same role as the get checks on the
                        // LongSparseArrays: a fresh list is stored only when none is found for
                        // this stid.
                        if (_collectionreactions[_tmpKey_4] == null) {
                            _collectionreactions[_tmpKey_4] = ArrayList<ReactionDbEntity>()
                        }
                    }
                    // Mentions are keyed by the message's own server id rather than by its chat,
                    // so each message looks up its own mention list.
                    val _tmpKey_5 = cursor.getLong(serverId)
                    if (_collectionmentions.get(_tmpKey_5) == null) {
                        _collectionmentions.l(_tmpKey_5, ArrayList<MentionDbEntity>())
                    }
                }
                // Rewinds to before the first row so that the second moveToNext loop starts again
                // at row 0. Without this the second loop would find the cursor already past the
                // last row and the result would be empty.
                cursor.moveToPosition(-1)
                // The six relationship fetches run after the first pass has seen every row and
                // before any MessageChatJoin is built. Whatever these helpers leave in each
                // collection is exactly what the second pass reads back. The cursor stays at
                // position -1 while they run.
                dao.__fetchRelationshipChatEntityAscomStxtAndroidDbEntityChatDbEntity(
                    _collectionchat
                )
                dao.__fetchRelationshipUserDbEntityAscomStxtAndroidDbEntityUserDbEntity(
                    _collectionusers
                )
                dao.__fetchRelationshipDlrDbEntityAscomStxtAndroidDbEntityDlrDbEntity(
                    _collectiondlrs
                )
                dao.__fetchRelationshipMessageEntityAscomStxtAndroidDbEntityMessageDbEntity(
                    _collectionquotedMessage
                )
                dao.__fetchRelationshipReactionEntityAscomStxtAndroidDbEntityReactionDbEntity(
                    _collectionreactions
                )
                dao.__fetchRelationshipMentionEntityAscomStxtAndroidDbEntityMentionDbEntity(
                    _collectionmentions
                )
                // The initial capacity is the row count, since the second pass adds exactly one
                // item per row.
                val _result = ArrayList<MessageChatJoin>(cursor.count)
                // Second pass: builds one MessageDbEntity per row from its columns, then looks up
                // the row's relations in the collections using the same keys the first pass
                // offered.
                while (cursor.moveToNext()) {
                    val _item: MessageChatJoin
                    val _tmpMessage: MessageDbEntity
                    // Two reading styles are used below. Nullable text columns and the nullable
                    // numeric ones are checked with isNull and set to null when empty. Every other
                    // column is read directly with getLong, getInt or getDouble.
                    _tmpMessage = MessageDbEntity()
                    val _tmpIdRow: Long
                    _tmpIdRow = cursor.getLong(idRow)
                    _tmpMessage.setIdRow(_tmpIdRow)
                    val _tmpChatId: Long
                    // The chat id stored on the message is the same value used further down as the
                    // key for its chat, users and dlrs.
                    _tmpChatId = cursor.getLong(chatId)
                    _tmpMessage.setChatId(_tmpChatId)
                    val _tmpChatStId: String?
                    if (cursor.isNull(chatStId)) {
                        _tmpChatStId = null
                    } else {
                        _tmpChatStId = cursor.getString(chatStId)
                    }
                    _tmpMessage.setChatStId(_tmpChatStId)
                    val _tmpUserId: Long
                    _tmpUserId = cursor.getLong(userId)
                    _tmpMessage.setUserId(_tmpUserId)
                    val _tmpUserInChatId: String?
                    if (cursor.isNull(userInChatId)) {
                        _tmpUserInChatId = null
                    } else {
                        _tmpUserInChatId = cursor.getString(userInChatId)
                    }
                    _tmpMessage.setUserInChatId(_tmpUserInChatId)
                    val _tmpServerId: Long
                    // The server id set here is also the key for this message's mentions, read
                    // again from the same column further down.
                    _tmpServerId = cursor.getLong(serverId)
                    _tmpMessage.setServerId(_tmpServerId)
                    val _tmpStid: String?
                    if (cursor.isNull(stid)) {
                        _tmpStid = null
                    } else {
                        // stid is read here for the entity and again further down as the reaction
                        // key, and both reads give the same value for the row.
                        _tmpStid = cursor.getString(stid)
                    }
                    _tmpMessage.setStid(_tmpStid)
                    val _tmpClientId: Long
                    _tmpClientId = cursor.getLong(clientId)
                    _tmpMessage.setClientId(_tmpClientId)
                    // The replied-to message and user ids are plain longs with no null check. The
                    // other replied fields are nullable strings.
                    val _tmpRepliedMsgid: Long
                    _tmpRepliedMsgid = cursor.getLong(repliedMsgid)
                    _tmpMessage.setRepliedMsgid(_tmpRepliedMsgid)
                    val _tmpRepliedUsrid: Long
                    _tmpRepliedUsrid = cursor.getLong(repliedUsrid)
                    _tmpMessage.setRepliedUsrid(_tmpRepliedUsrid)
                    val _tmpRepliedTxt: String?
                    if (cursor.isNull(repliedTxt)) {
                        _tmpRepliedTxt = null
                    } else {
                        _tmpRepliedTxt = cursor.getString(repliedTxt)
                    }
                    _tmpMessage.setRepliedTxt(_tmpRepliedTxt)
                    val _tmpRepliedAttid: String?
                    if (cursor.isNull(repliedAttid)) {
                        _tmpRepliedAttid = null
                    } else {
                        _tmpRepliedAttid = cursor.getString(repliedAttid)
                    }
                    _tmpMessage.setRepliedAttid(_tmpRepliedAttid)
                    val _tmpRepliedAtturl: String?
                    if (cursor.isNull(repliedAtturl)) {
                        _tmpRepliedAtturl = null
                    } else {
                        _tmpRepliedAtturl = cursor.getString(repliedAtturl)
                    }
                    _tmpMessage.setRepliedAtturl(_tmpRepliedAtturl)
                    val _tmpRepliedAtttype: String?
                    if (cursor.isNull(repliedAtttype)) {
                        _tmpRepliedAtttype = null
                    } else {
                        _tmpRepliedAtttype = cursor.getString(repliedAtttype)
                    }
                    _tmpMessage.setRepliedAtttype(_tmpRepliedAtttype)
                    val _tmpRemindAt: Long
                    _tmpRemindAt = cursor.getLong(remindAt)
                    _tmpMessage.setRemindAt(_tmpRemindAt)
                    // Boolean columns are stored as integers and any nonzero value reads as true:
                    // 1 gives true, 2 also gives true, and only 0 gives false.
                    val _tmpIsFavourite: Boolean
                    val _tmp: Int
                    _tmp = cursor.getInt(isFavourite)
                    _tmpIsFavourite = _tmp != 0
                    _tmpMessage.setIsFavourite(_tmpIsFavourite)
                    // isNotified is kept as a long and set unchanged, not turned into a Boolean
                    // like the flag columns around it.
                    val _tmpIsNotified: Long
                    _tmpIsNotified = cursor.getLong(isNotified)
                    _tmpMessage.setIsNotified(_tmpIsNotified)
                    // Source client type and status are passed through as raw ints, with no
                    // mapping to other values here.
                    val _tmpSourceClientType: Int
                    _tmpSourceClientType = cursor.getInt(sourceClientType)
                    _tmpMessage.setSourceClientType(_tmpSourceClientType)
                    val _tmpStatus: Int
                    _tmpStatus = cursor.getInt(status)
                    _tmpMessage.setStatus(_tmpStatus)
                    val _tmpText: String?
                    if (cursor.isNull(text)) {
                        _tmpText = null
                    } else {
                        _tmpText = cursor.getString(text)
                    }
                    _tmpMessage.setText(_tmpText)
                    val _tmpReachText: String?
                    if (cursor.isNull(reachText)) {
                        _tmpReachText = null
                    } else {
                        _tmpReachText = cursor.getString(reachText)
                    }
                    _tmpMessage.setReachText(_tmpReachText)
                    val _tmpIsEvent: Boolean
                    val _tmp_1: Int
                    _tmp_1 = cursor.getInt(isEvent)
                    _tmpIsEvent = _tmp_1 != 0
                    _tmpMessage.setIsEvent(_tmpIsEvent)
                    val _tmpIsFromMe: Boolean
                    val _tmp_2: Int
                    _tmp_2 = cursor.getInt(isFromMe)
                    _tmpIsFromMe = _tmp_2 != 0
                    _tmpMessage.setIsFromMe(_tmpIsFromMe)
                    val _tmpTimeReceivedAt: Long
                    _tmpTimeReceivedAt = cursor.getLong(timeReceivedAt)
                    _tmpMessage.setTimeReceivedAt(_tmpTimeReceivedAt)
                    val _tmpTimeCreatedAt: Long
                    _tmpTimeCreatedAt = cursor.getLong(timeCreatedAt)
                    _tmpMessage.setTimeCreatedAt(_tmpTimeCreatedAt)
                    val _tmpAttachmentLocalFile: String?
                    if (cursor.isNull(attachmentLocalFile)) {
                        _tmpAttachmentLocalFile = null
                    } else {
                        _tmpAttachmentLocalFile = cursor.getString(attachmentLocalFile)
                    }
                    _tmpMessage.setAttachmentLocalFile(_tmpAttachmentLocalFile)
                    val _tmpAttachmentLocalTempFile: String?
                    if (cursor.isNull(attachmentLocalTempFile)) {
                        _tmpAttachmentLocalTempFile = null
                    } else {
                        _tmpAttachmentLocalTempFile = cursor.getString(attachmentLocalTempFile)
                    }
                    _tmpMessage.setAttachmentLocalTempFile(_tmpAttachmentLocalTempFile)
                    val _tmpAttachmentMime: String?
                    if (cursor.isNull(attachmentMime)) {
                        _tmpAttachmentMime = null
                    } else {
                        _tmpAttachmentMime = cursor.getString(attachmentMime)
                    }
                    _tmpMessage.setAttachmentMime(_tmpAttachmentMime)
                    val _tmpAttachmentType: String?
                    if (cursor.isNull(attachmentType)) {
                        _tmpAttachmentType = null
                    } else {
                        _tmpAttachmentType = cursor.getString(attachmentType)
                    }
                    _tmpMessage.setAttachmentType(_tmpAttachmentType)
                    // The attachment id, reference id, duration, width, height and size are read
                    // with no null check, unlike the attachment strings around them.
                    val _tmpAttachmentId: Long
                    _tmpAttachmentId = cursor.getLong(attachmentId)
                    _tmpMessage.setAttachmentId(_tmpAttachmentId)
                    val _tmpAttachmentUrlFull: String?
                    if (cursor.isNull(attachmentUrlFull)) {
                        _tmpAttachmentUrlFull = null
                    } else {
                        _tmpAttachmentUrlFull = cursor.getString(attachmentUrlFull)
                    }
                    _tmpMessage.setAttachmentUrlFull(_tmpAttachmentUrlFull)
                    val _tmpAttachmentUrlThumb: String?
                    if (cursor.isNull(attachmentUrlThumb)) {
                        _tmpAttachmentUrlThumb = null
                    } else {
                        _tmpAttachmentUrlThumb = cursor.getString(attachmentUrlThumb)
                    }
                    _tmpMessage.setAttachmentUrlThumb(_tmpAttachmentUrlThumb)
                    val _tmpAttachmentUrlMiniThumb: String?
                    if (cursor.isNull(attachmentUrlMiniThumb)) {
                        _tmpAttachmentUrlMiniThumb = null
                    } else {
                        _tmpAttachmentUrlMiniThumb = cursor.getString(attachmentUrlMiniThumb)
                    }
                    _tmpMessage.setAttachmentUrlMiniThumb(_tmpAttachmentUrlMiniThumb)
                    val _tmpAttachmentUrlMicroThumb: String?
                    if (cursor.isNull(attachmentUrlMicroThumb)) {
                        _tmpAttachmentUrlMicroThumb = null
                    } else {
                        _tmpAttachmentUrlMicroThumb = cursor.getString(attachmentUrlMicroThumb)
                    }
                    _tmpMessage.setAttachmentUrlMicroThumb(_tmpAttachmentUrlMicroThumb)
                    val _tmpAttachmentReferenceId: Long
                    _tmpAttachmentReferenceId = cursor.getLong(attachmentReferenceId)
                    _tmpMessage.setAttachmentReferenceId(_tmpAttachmentReferenceId)
                    val _tmpAttachmentDuration: Long
                    _tmpAttachmentDuration = cursor.getLong(attachmentDuration)
                    _tmpMessage.setAttachmentDuration(_tmpAttachmentDuration)
                    val _tmpAttachmentWidth: Int
                    _tmpAttachmentWidth = cursor.getInt(attachmentWidth)
                    _tmpMessage.setAttachmentWidth(_tmpAttachmentWidth)
                    val _tmpAttachmentHeight: Int
                    _tmpAttachmentHeight = cursor.getInt(attachmentHeight)
                    _tmpMessage.setAttachmentHeight(_tmpAttachmentHeight)
                    val _tmpAttachmentSize: Long
                    _tmpAttachmentSize = cursor.getLong(attachmentSize)
                    _tmpMessage.setAttachmentSize(_tmpAttachmentSize)
                    val _tmpAttachmentVoice: Boolean
                    val _tmp_3: Int
                    _tmp_3 = cursor.getInt(attachmentVoice)
                    _tmpAttachmentVoice = _tmp_3 != 0
                    _tmpMessage.setAttachmentVoice(_tmpAttachmentVoice)
                    val _tmpAttachmentOutgoingQuality: Int
                    _tmpAttachmentOutgoingQuality = cursor.getInt(attachmentOutgoingQuality)
                    _tmpMessage.setAttachmentOutgoingQuality(_tmpAttachmentOutgoingQuality)
                    val _tmpLinkTitle: String?
                    if (cursor.isNull(linkTitle)) {
                        _tmpLinkTitle = null
                    } else {
                        _tmpLinkTitle = cursor.getString(linkTitle)
                    }
                    _tmpMessage.setLinkTitle(_tmpLinkTitle)
                    val _tmpLinkDescription: String?
                    if (cursor.isNull(linkDescription)) {
                        _tmpLinkDescription = null
                    } else {
                        _tmpLinkDescription = cursor.getString(linkDescription)
                    }
                    _tmpMessage.setLinkDescription(_tmpLinkDescription)
                    val _tmpLinkType: String?
                    if (cursor.isNull(linkType)) {
                        _tmpLinkType = null
                    } else {
                        _tmpLinkType = cursor.getString(linkType)
                    }
                    _tmpMessage.setLinkType(_tmpLinkType)
                    val _tmpLink: String?
                    if (cursor.isNull(link)) {
                        _tmpLink = null
                    } else {
                        _tmpLink = cursor.getString(link)
                    }
                    _tmpMessage.setLink(_tmpLink)
                    val _tmpRandom: String?
                    if (cursor.isNull(random)) {
                        _tmpRandom = null
                    } else {
                        _tmpRandom = cursor.getString(random)
                    }
                    _tmpMessage.setRandom(_tmpRandom)
                    val _tmpAttachmentFilename: String?
                    if (cursor.isNull(attachmentFilename)) {
                        _tmpAttachmentFilename = null
                    } else {
                        _tmpAttachmentFilename = cursor.getString(attachmentFilename)
                    }
                    _tmpMessage.setAttachmentFilename(_tmpAttachmentFilename)
                    val _tmpEventType: String?
                    if (cursor.isNull(eventType)) {
                        _tmpEventType = null
                    } else {
                        _tmpEventType = cursor.getString(eventType)
                    }
                    _tmpMessage.setEventType(_tmpEventType)
                    val _tmpEventPerformerUserId: Long
                    _tmpEventPerformerUserId = cursor.getLong(eventPerformerUserId)
                    _tmpMessage.setEventPerformerUserId(_tmpEventPerformerUserId)
                    val _tmpEventTargetUserId: Long
                    _tmpEventTargetUserId = cursor.getLong(eventTargetUserId)
                    _tmpMessage.setEventTargetUserId(_tmpEventTargetUserId)
                    val _tmpEventNewChatAvatarId: Long
                    _tmpEventNewChatAvatarId = cursor.getLong(eventNewChatAvatarId)
                    _tmpMessage.setEventNewChatAvatarId(_tmpEventNewChatAvatarId)
                    val _tmpEventOldUsername: String?
                    if (cursor.isNull(eventOldUsername)) {
                        _tmpEventOldUsername = null
                    } else {
                        _tmpEventOldUsername = cursor.getString(eventOldUsername)
                    }
                    _tmpMessage.setEventOldUsername(_tmpEventOldUsername)
                    val _tmpEventNewUsername: String?
                    if (cursor.isNull(eventNewUsername)) {
                        _tmpEventNewUsername = null
                    } else {
                        _tmpEventNewUsername = cursor.getString(eventNewUsername)
                    }
                    _tmpMessage.setEventNewUsername(_tmpEventNewUsername)
                    val _tmpEventNewChatName: String?
                    if (cursor.isNull(eventNewChatName)) {
                        _tmpEventNewChatName = null
                    } else {
                        _tmpEventNewChatName = cursor.getString(eventNewChatName)
                    }
                    _tmpMessage.setEventNewChatName(_tmpEventNewChatName)
                    val _tmpEventNewChatDescription: String?
                    if (cursor.isNull(eventNewChatDescription)) {
                        _tmpEventNewChatDescription = null
                    } else {
                        _tmpEventNewChatDescription = cursor.getString(eventNewChatDescription)
                    }
                    _tmpMessage.setEventNewChatDescription(_tmpEventNewChatDescription)
                    val _tmpEventContent: String?
                    if (cursor.isNull(eventContent)) {
                        _tmpEventContent = null
                    } else {
                        _tmpEventContent = cursor.getString(eventContent)
                    }
                    _tmpMessage.setEventContent(_tmpEventContent)
                    val _tmpEventPerformerUserNickname: String?
                    if (cursor.isNull(eventPerformerUserNickname)) {
                        _tmpEventPerformerUserNickname = null
                    } else {
                        _tmpEventPerformerUserNickname = cursor.getString(eventPerformerUserNickname)
                    }
                    _tmpMessage.setEventPerformerUserNickname(_tmpEventPerformerUserNickname)
                    val _tmpEventTargetUserNickname: String?
                    if (cursor.isNull(eventTargetUserNickname)) {
                        _tmpEventTargetUserNickname = null
                    } else {
                        _tmpEventTargetUserNickname = cursor.getString(eventTargetUserNickname)
                    }
                    _tmpMessage.setEventTargetUserNickname(_tmpEventTargetUserNickname)
                    // The quoted server id set on the entity is the same value used as the key
                    // into the quoted-message collection further down.
                    val _tmpQuotedServerId: Long
                    _tmpQuotedServerId = cursor.getLong(quotedServerId)
                    _tmpMessage.setQuotedServerId(_tmpQuotedServerId)
                    val _tmpPinned: Boolean
                    val _tmp_4: Int
                    _tmp_4 = cursor.getInt(pinned)
                    _tmpPinned = _tmp_4 != 0
                    _tmpMessage.setPinned(_tmpPinned)
                    val _tmpPinnedBy: Long
                    _tmpPinnedBy = cursor.getLong(pinnedBy)
                    _tmpMessage.setPinnedBy(_tmpPinnedBy)
                    val _tmpPinnedAt: Long
                    _tmpPinnedAt = cursor.getLong(pinnedAt)
                    _tmpMessage.setPinnedAt(_tmpPinnedAt)
                    val _tmpAudioTitle: String?
                    if (cursor.isNull(audioTitle)) {
                        _tmpAudioTitle = null
                    } else {
                        _tmpAudioTitle = cursor.getString(audioTitle)
                    }
                    _tmpMessage.setAudioTitle(_tmpAudioTitle)
                    val _tmpAudioGenre: String?
                    if (cursor.isNull(audioGenre)) {
                        _tmpAudioGenre = null
                    } else {
                        _tmpAudioGenre = cursor.getString(audioGenre)
                    }
                    _tmpMessage.setAudioGenre(_tmpAudioGenre)
                    val _tmpAudioAlbum: String?
                    if (cursor.isNull(audioAlbum)) {
                        _tmpAudioAlbum = null
                    } else {
                        _tmpAudioAlbum = cursor.getString(audioAlbum)
                    }
                    _tmpMessage.setAudioAlbum(_tmpAudioAlbum)
                    val _tmpAudioArtist: String?
                    if (cursor.isNull(audioArtist)) {
                        _tmpAudioArtist = null
                    } else {
                        _tmpAudioArtist = cursor.getString(audioArtist)
                    }
                    _tmpMessage.setAudioArtist(_tmpAudioArtist)
                    // Latitude and longitude are read as doubles with no null check.
                    val _tmpLocationLatitude: Double
                    _tmpLocationLatitude = cursor.getDouble(locationLatitude)
                    _tmpMessage.setLocationLatitude(_tmpLocationLatitude)
                    val _tmpLocationLongitude: Double
                    _tmpLocationLongitude = cursor.getDouble(locationLongitude)
                    _tmpMessage.setLocationLongitude(_tmpLocationLongitude)
                    // groupCommentsId and commentsCount are nullable Longs, so a NULL column stays
                    // null instead of being read as a number.
                    val _tmpGroupCommentsId: Long?
                    if (cursor.isNull(groupCommentsId)) {
                        _tmpGroupCommentsId = null
                    } else {
                        _tmpGroupCommentsId = cursor.getLong(groupCommentsId)
                    }
                    _tmpMessage.setGroupCommentsId(_tmpGroupCommentsId)
                    val _tmpGroupCommentsStId: String?
                    if (cursor.isNull(groupCommentsStId)) {
                        _tmpGroupCommentsStId = null
                    } else {
                        _tmpGroupCommentsStId = cursor.getString(groupCommentsStId)
                    }
                    _tmpMessage.setGroupCommentsStId(_tmpGroupCommentsStId)
                    val _tmpCommentsCount: Long?
                    if (cursor.isNull(commentsCount)) {
                        _tmpCommentsCount = null
                    } else {
                        _tmpCommentsCount = cursor.getLong(commentsCount)
                    }
                    _tmpMessage.setCommentsCount(_tmpCommentsCount)
                    val _tmpAnnouncementStId: String?
                    if (cursor.isNull(announcementStId)) {
                        _tmpAnnouncementStId = null
                    } else {
                        _tmpAnnouncementStId = cursor.getString(announcementStId)
                    }
                    _tmpMessage.setAnnouncementStId(_tmpAnnouncementStId)
                    val _tmpChannelStId: String?
                    if (cursor.isNull(channelStId)) {
                        _tmpChannelStId = null
                    } else {
                        _tmpChannelStId = cursor.getString(channelStId)
                    }
                    _tmpMessage.setChannelStId(_tmpChannelStId)
                    // The story expiry is read as nullable milliseconds and passed through the
                    // DAO's date-time converter before it is set. A NULL column passes null to
                    // fromMillis.
                    val _tmpStoryActiveTill: Long?
                    if (cursor.isNull(storyActiveTill)) {
                        _tmpStoryActiveTill = null
                    } else {
                        _tmpStoryActiveTill = cursor.getLong(storyActiveTill)
                    }
                    _tmpMessage.setStoryActiveTill(dao.__dateTimeConverter.fromMillis(_tmpStoryActiveTill))
                    val _tmpStoryUserStid: String?
                    if (cursor.isNull(storyUserStid)) {
                        _tmpStoryUserStid = null
                    } else {
                        _tmpStoryUserStid = cursor.getString(storyUserStid)
                    }
                    _tmpMessage.setStoryUserStid(_tmpStoryUserStid)
                    val _tmpStoryId: String?
                    if (cursor.isNull(storyId)) {
                        _tmpStoryId = null
                    } else {
                        _tmpStoryId = cursor.getString(storyId)
                    }
                    _tmpMessage.setStoryId(_tmpStoryId)
                    val _tmpAttachmentTextFallback: String?
                    if (cursor.isNull(attachmentTextFallback)) {
                        _tmpAttachmentTextFallback = null
                    } else {
                        _tmpAttachmentTextFallback = cursor.getString(attachmentTextFallback)
                    }
                    _tmpMessage.setAttachmentTextFallback(_tmpAttachmentTextFallback)
                    // Read with the same nonzero-is-true rule as the other flag columns.
                    val _tmpShowInConversation: Boolean
                    val _tmp_5: Int
                    _tmp_5 = cursor.getInt(showInConversation)
                    _tmpShowInConversation = _tmp_5 != 0
                    _tmpMessage.setShowInConversation(_tmpShowInConversation)
                    val _tmpActionFor: String?
                    if (cursor.isNull(actionFor)) {
                        _tmpActionFor = null
                    } else {
                        _tmpActionFor = cursor.getString(actionFor)
                    }
                    _tmpMessage.setActionFor(_tmpActionFor)
                    // Each relation is looked up with a fresh read of its key column from the
                    // current row. Messages that share a chat id receive the very same users and
                    // dlrs list objects from the collections, so changing one message's list
                    // changes it for all of them.
                    val _tmpChat_1: ChatDbEntity?
                    val _tmpKey_6: Long
                    _tmpKey_6 = cursor.getLong(chatId)
                    _tmpChat_1 = _collectionchat.get(_tmpKey_6)
                    val _tmpUsers_1: MutableList<UserDbEntity>?
                    val _tmpKey_7: Long
                    _tmpKey_7 = cursor.getLong(chatId)
                    _tmpUsers_1 = _collectionusers.get(_tmpKey_7)
                    val _tmpDlrs_1: MutableList<DlrDbEntity>?
                    val _tmpKey_8: Long
                    _tmpKey_8 = cursor.getLong(chatId)
                    _tmpDlrs_1 = _collectiondlrs.get(_tmpKey_8)
                    // The quoted message comes from the same collection the first pass filled by
                    // quoted server id. Like the chat, it is left nullable here and is not
                    // replaced with a default.
                    val _tmpQuotedMessage_1: MessageDbEntity?
                    val _tmpKey_9: Long
                    _tmpKey_9 = cursor.getLong(quotedServerId)
                    _tmpQuotedMessage_1 = _collectionquotedMessage.get(_tmpKey_9)
                    // The stid column is checked for null again here. When it is null no lookup is
                    // made and reactions stay null until the empty-list default below.
                    val _tmpReactions_1: MutableList<ReactionDbEntity>?
                    val _tmpKey_10: String?
                    if (cursor.isNull(stid)) {
                        _tmpKey_10 = null
                    } else {
                        _tmpKey_10 = cursor.getString(stid)
                    }
                    _tmpReactions_1 = if (_tmpKey_10 != null) {
                        _collectionreactions[_tmpKey_10]
                    } else {
                        null
                    }
                    // Mentions are looked up by this row's own server id, matching the key the
                    // first pass used.
                    val _tmpMentions_1: MutableList<MentionDbEntity>?
                    val _tmpKey_11: Long
                    _tmpKey_11 = cursor.getLong(serverId)
                    _tmpMentions_1 = _collectionmentions.get(_tmpKey_11)
                    // Missing list relations are replaced with new empty lists, so users, dlrs,
                    // reactions and mentions are never null in the built item. Chat and quoted
                    // message may still be null.
                    _item = MessageChatJoin(
                        _tmpMessage, _tmpChat_1,
                        _tmpUsers_1 ?: ArrayList(), _tmpDlrs_1 ?: ArrayList(),
                        _tmpQuotedMessage_1, _tmpReactions_1 ?: ArrayList(), _tmpMentions_1 ?: ArrayList()
                    )
                    // Items are added in cursor order, so the list keeps whatever ordering the
                    // query produced.
                    _result.add(_item)
                }
                // Reached only when every row has been mapped without throwing. If anything above
                // throws, control skips this call and goes straight to the two finally blocks.
                dao.__db.r()
                // The inner finally closes the cursor after this value is computed. That is fine,
                // because the list holds only the built entities and no reference to the cursor.
                return _result
            } finally {
                // Closes the cursor on both the return path and the exception path, before the
                // outer finally runs.
                cursor.close()
            }
        } finally {
            // Runs after the cursor has been closed, on every exit path, and pairs with the
            // dao.__db.c() call at the start of call.
            dao.__db.h()
        }
    }

    /**
     * Because call never releases the query, the same instance can be run more than once. The
     * query is released only when the garbage collector finalizes this object.
     */
    protected fun finalize() {
        query.release()
    }
}
