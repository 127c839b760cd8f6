/*
 * Turns the rows of one message query into MessageDataDbJoin objects, each a MessageDbEntity
 * bundled with related records gathered in bulk. call() walks the cursor twice. The first walk
 * only collects the keys each row points at into eight maps: user-in-chat id, chat id, quoted
 * server id, stid, server id, row id, story id and story user stid. The owning MainDao_Impl's
 * fetch methods are then handed those maps. The second walk builds each entity column by column
 * and looks up its related records in the same maps. The maps, the cursor position and the order
 * collect, fetch, build are shared state that has to stay in that sequence.
 */
package se.elvivel.android.db.dao

import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.concurrent.Callable
import se.elvivel.android.db.converter.DateTimeConverter
import se.elvivel.android.db.entity.ChatUserDbEntity
import se.elvivel.android.db.entity.MessageDbEntity
import se.elvivel.android.db.entity.StoryEntity
import se.elvivel.android.db.entity.join.MessageDataDbJoin
import se.elvivel.android.db.entity.join.UserBlockStatusDbJoin

/**
 * Keeps the DAO implementation, whose _database and fetch methods call() uses, and the query it
 * runs. Both are fixed at construction. Because call() does not release the query, the same
 * instance can run it more than once.
 */
internal class MessageDataQueryCallable(
    val db: MainDao_Impl,
    val query: RoomSQLiteQuery
) : Callable<List<MessageDataDbJoin>> {
    /**
     * Returns one MessageDataDbJoin per cursor row, in cursor order. An empty result set yields an
     * empty list, and the fetch methods are still called, with empty maps.
     */
    override fun call(): List<MessageDataDbJoin> {
        // Open a transaction to keep data in relations consistent
        db._database.c()
        // The outer try pairs the db._database call above with db._database.h() in its finally, so
        // h() runs whether the mapping returns normally or throws.
        try {
            // The cursor comes from the owning database and the stored query. The inner try closes
            // it before the outer finally runs, on success and on failure alike.
            val dataCursor = DBUtil.c(db._database, query, true)
            try {
                // Each name below is a column of the query's result set. The index obtained for it
                // is stored once and reused for every row in both walks. Renaming or dropping a
                // column in the query means changing the matching name here too.
                val messageIdRow = CursorUtil.b(dataCursor, "message_id_row")
                val messageChatId = CursorUtil.b(dataCursor, "message_chat_id")
                val messageChatStId = CursorUtil.b(dataCursor, "message_chat_st_id")
                val messageUserId = CursorUtil.b(dataCursor, "message_user_id")
                val messageUserInChatId = CursorUtil.b(dataCursor, "message_user_in_chat_id")
                val messageServerId = CursorUtil.b(dataCursor, "message_server_id")
                val messageStId = CursorUtil.b(dataCursor, "message_stid")
                val messageClientId = CursorUtil.b(dataCursor, "message_client_id")
                val messageRepliedMsgId = CursorUtil.b(dataCursor, "message_replied_msgid")
                val messageRepliedUsrId = CursorUtil.b(dataCursor, "message_replied_usrid")
                val messageRepliedTxt = CursorUtil.b(dataCursor, "message_replied_txt")
                val messageRepliedAttId = CursorUtil.b(dataCursor, "message_replied_attid")
                val messageRepliedAttUrl = CursorUtil.b(dataCursor, "message_replied_atturl")
                val messageRepliedAttType = CursorUtil.b(dataCursor, "message_replied_atttype")
                val messageRemindAt = CursorUtil.b(dataCursor, "message_remind_at")
                val messageIsFavourite = CursorUtil.b(dataCursor, "message_is_favourite")
                val messageIsNotified = CursorUtil.b(dataCursor, "message_is_notified")
                val messageSourceClientType = CursorUtil.b(dataCursor, "message_source_client_type")
                val messageStatus = CursorUtil.b(dataCursor, "message_status")
                val messageText = CursorUtil.b(dataCursor, "message_text")
                val messageReachText = CursorUtil.b(dataCursor, "message_reach_text")
                val messageIsEvent = CursorUtil.b(dataCursor, "message_is_event")
                val messageIsFromMe = CursorUtil.b(dataCursor, "message_is_from_me")
                val messageTimeReceivedAt = CursorUtil.b(dataCursor, "message_time_received_at")
                val messageTimeCreatedAt = CursorUtil.b(dataCursor, "message_time_created_at")
                val messageAttachmentLocalFile = CursorUtil.b(dataCursor, "message_attachment_local_file")
                val messageAttachmentLocalTempFile = CursorUtil.b(dataCursor, "message_attachment_local_temp_file")
                val messageAttachmentMime = CursorUtil.b(dataCursor, "message_attachment_mime")
                val messageAttachmentType = CursorUtil.b(dataCursor, "message_attachment_type")
                val messageAttachmentId = CursorUtil.b(dataCursor, "message_attachment_id")
                val messageAttachmentUrlFull = CursorUtil.b(dataCursor, "message_attachment_url_full")
                val messageAttachmentUrlThumb = CursorUtil.b(dataCursor, "message_attachment_url_thumb")
                val messageAttachmentUrlMiniThumb = CursorUtil.b(dataCursor, "message_attachment_url_mini_thumb")
                val messageAttachmentUrlMicroThumb = CursorUtil.b(dataCursor, "message_attachment_url_micro_thumb")
                val messageAttachmentReferenceId = CursorUtil.b(dataCursor, "message_attachment_reference_id")
                val messageAttachmentDuration = CursorUtil.b(dataCursor, "message_attachment_duration")
                val messageAttachmentWidth = CursorUtil.b(dataCursor, "message_attachment_width")
                val messageAttachmentHeight = CursorUtil.b(dataCursor, "message_attachment_height")
                val messageAttachmentSize = CursorUtil.b(dataCursor, "message_attachment_size")
                val messageAttachmentVoice = CursorUtil.b(dataCursor, "message_attachment_voice")
                val messageAttachmentOutgoingQuality = CursorUtil.b(dataCursor, "message_attachment_outgoing_quality")
                val messageLinkTitle = CursorUtil.b(dataCursor, "message_link_title")
                val messageLinkDescription = CursorUtil.b(dataCursor, "message_link_description")
                val messageLinkType = CursorUtil.b(dataCursor, "message_link_type")
                val messageLink = CursorUtil.b(dataCursor, "message_link")
                val messageRandom = CursorUtil.b(dataCursor, "message_random")
                val messageAttachmentFilename = CursorUtil.b(dataCursor, "message_attachment_filename")
                val messageEventType = CursorUtil.b(dataCursor, "message_event_type")
                val messageEventPerformerUserId = CursorUtil.b(dataCursor, "message_event_performer_user_id")
                val messageEventTargetUserId = CursorUtil.b(dataCursor, "message_event_target_user_id")
                val messageEventNewChatAvatarId = CursorUtil.b(dataCursor, "message_event_new_chat_avatar_id")
                val messageEventOldUsername = CursorUtil.b(dataCursor, "message_event_old_username")
                val messageEventNewUsername = CursorUtil.b(dataCursor, "message_event_new_username")
                val messageEventNewChatName = CursorUtil.b(dataCursor, "message_event_new_chat_name")
                val messageEventNewChatDescription = CursorUtil.b(dataCursor, "message_event_new_chat_description")
                val messageEventContent = CursorUtil.b(dataCursor, "message_event_content")
                val messageEventPerformerUserNickname = CursorUtil.b(dataCursor, "message_event_performer_user_nickname")
                val messageEventTargetUserNickname = CursorUtil.b(dataCursor, "message_event_target_user_nickname")
                // The quoted server id has two roles: it is copied into the entity as a plain
                // value, and it is also the key for the reply-message relation.
                val messageQuotedServerId = CursorUtil.b(dataCursor, "message_quoted_server_id")
                val messagePinned = CursorUtil.b(dataCursor, "message_pinned")
                val messagePinnedBy = CursorUtil.b(dataCursor, "message_pinned_by")
                val messagePinnedAt = CursorUtil.b(dataCursor, "message_pinned_at")
                val messageAudioTitle = CursorUtil.b(dataCursor, "message_audio_title")
                val messageAudioGenre = CursorUtil.b(dataCursor, "message_audio_genre")
                val messageAudioAlbum = CursorUtil.b(dataCursor, "message_audio_album")
                val messageAudioArtist = CursorUtil.b(dataCursor, "message_audio_artist")
                val messageLocationLatitude = CursorUtil.b(dataCursor, "message_location_latitude")
                val messageLocationLongitude = CursorUtil.b(dataCursor, "message_location_longitude")
                val messageGroupCommentsId = CursorUtil.b(dataCursor, "message_group_comments_id")
                val messageGroupCommentsStId = CursorUtil.b(dataCursor, "message_group_comments_st_id")
                val messageCommentsCount = CursorUtil.b(dataCursor, "message_comments_count")
                val messageAnnouncementStId = CursorUtil.b(dataCursor, "message_announcement_st_id")
                val messageChannelStId = CursorUtil.b(dataCursor, "message_channel_st_id")
                val messageStoryActiveTill = CursorUtil.b(dataCursor, "message_story_active_till")
                val messageStoryUserStid = CursorUtil.b(dataCursor, "message_story_user_stid")
                val messageStoryId = CursorUtil.b(dataCursor, "message_story_id")
                // This is the only name in the list without the message_ prefix. It is still read
                // like the other nullable text columns and stored through
                // setAttachmentTextFallback.
                val attachmentTextFallback = CursorUtil.b(dataCursor, "attachment_text_fallback")
                val messageShowInConversation = CursorUtil.b(dataCursor, "message_show_in_conversation")
                val messageActionFor = CursorUtil.b(dataCursor, "message_action_for")
                // Eight lookup maps, one per relation, keyed by the value a row points at. String
                // keys use ArrayMap and Long keys use LongSparseArray. They start empty, get keys
                // during the first walk, are passed to the matching db fetch method, and are read
                // by key in the second walk.
                val _collectionUserBlockStatusChatUsers = ArrayMap<String, UserBlockStatusDbJoin?>()
                // The four list relations (chat users, media, links, group comments) hold lists
                // per key. The four single-value relations (block status, reply, story, story
                // user) hold one nullable record per key.
                val _collectionHistorychatidUsers = LongSparseArray<ArrayList<ChatUserDbEntity>?>()
                val _collectionReplyMessages = LongSparseArray<MessageDbEntity?>()
                val _collectionMedia = ArrayMap<String, ArrayList<MessageDbEntity.Attachment>>()
                val _collectionMessageLinks = LongSparseArray<ArrayList<MessageDbEntity.Link>>()
                val _collectionGroupComments = LongSparseArray<ArrayList<MessageDbEntity>?>()
                val _collectionStoryEntity = ArrayMap<String, StoryEntity?>()
                val _collectionStoryChatUser = ArrayMap<String, ChatUserDbEntity?>()

                // First walk: only keys are gathered and no entity is built. Duplicate keys
                // collapse, so three rows in chat 42 leave a single chat-users entry for 42, and
                // each distinct key reaches the fetch step once.
                while (dataCursor.moveToNext()) {
                    val _tmpKey: String
                    // A row whose user-in-chat id is NULL adds no key. The second walk then gives
                    // that row a null block status without consulting the map.
                    if (!dataCursor.isNull(messageUserInChatId)) {
                        _tmpKey = dataCursor.getString(messageUserInChatId)
                        // Putting null for a key that is already present replaces null with null,
                        // so repeated user-in-chat ids are harmless.
                        _collectionUserBlockStatusChatUsers.put(_tmpKey, null)
                    }
                    val _tmpKey_1: Long
                    // The chat id is read without a NULL check, so every row contributes a chat
                    // key.
                    _tmpKey_1 = dataCursor.getLong(messageChatId)
                    // The get(...) == null check means a new empty list is supplied only for a
                    // chat id not seen yet. A later row of the same chat leaves the existing list
                    // alone, so all rows of that chat end up reading the same list.
                    if (_collectionHistorychatidUsers.get(_tmpKey_1) == null) {
                        _collectionHistorychatidUsers.l(_tmpKey_1, ArrayList<ChatUserDbEntity>())
                    }
                    val _tmpKey_2: Long
                    // Like the chat id, the quoted server id is read without a NULL check. Every
                    // row, quoting or not, therefore contributes a key to the reply map, with null
                    // as its starting value.
                    _tmpKey_2 = dataCursor.getLong(messageQuotedServerId)
                    _collectionReplyMessages.l(_tmpKey_2, null)
                    val _tmpKey_3: String
                    // Media is keyed by the message stid, not by a numeric id. A NULL stid adds
                    // nothing here and later produces an empty media list for that row.
                    if (!dataCursor.isNull(messageStId)) {
                        _tmpKey_3 = dataCursor.getString(messageStId)
                        if (_collectionMedia.get(_tmpKey_3) == null) {
                            _collectionMedia.put(_tmpKey_3, ArrayList<MessageDbEntity.Attachment>())
                        }
                    }
                    val _tmpKey_4: Long
                    // Links are keyed by server id and group comments by local row id. Both are
                    // read without a NULL check and use the same "new list only for an unseen key"
                    // rule as chats.
                    _tmpKey_4 = dataCursor.getLong(messageServerId)
                    if (_collectionMessageLinks.get(_tmpKey_4) == null) {
                        _collectionMessageLinks.l(_tmpKey_4, ArrayList<MessageDbEntity.Link>())
                    }
                    val _tmpKey_5: Long
                    _tmpKey_5 = dataCursor.getLong(messageIdRow)
                    if (_collectionGroupComments.get(_tmpKey_5) == null) {
                        _collectionGroupComments.l(_tmpKey_5, ArrayList<MessageDbEntity>())
                    }
                    val _tmpKey_7: String
                    // Story and story-user keys are optional, like the user-in-chat key. Only
                    // non-NULL values are collected, each with null as its starting value.
                    if (!dataCursor.isNull(messageStoryId)) {
                        _tmpKey_7 = dataCursor.getString(messageStoryId)
                        _collectionStoryEntity.put(_tmpKey_7, null)
                    }
                    val _tmpKey_8: String
                    if (!dataCursor.isNull(messageStoryUserStid)) {
                        _tmpKey_8 = dataCursor.getString(messageStoryUserStid)
                        _collectionStoryChatUser.put(_tmpKey_8, null)
                    }
                }
                // Rewinds to before the first row so the second moveToNext loop starts from the
                // top again. Without this, the cursor would still be past the last row, the second
                // loop would not run, and the result would be empty.
                dataCursor.moveToPosition(-1)
                // The fetch calls come after the whole first walk, so each receives every key of
                // the result set at once. They also come before the second walk, which reads back
                // whatever each map holds at that point. The keys gathered above are the only
                // input this class gives them.
                db.fetchUserBlockStatuses(_collectionUserBlockStatusChatUsers)
                db.fetchHistoryChatIdUsers(_collectionHistorychatidUsers)
                db.fetchReplyMessages(_collectionReplyMessages)
                db.fetchMedia(_collectionMedia)
                db.fetchMessageLinks(_collectionMessageLinks)
                db.fetchGroupComments(_collectionGroupComments)
                db.fetchStoryEntities(_collectionStoryEntity)
                db.fetchStoryChatUsers(_collectionStoryChatUser)
                // Presized to the row count, so 50 rows give capacity 50. The second walk adds
                // exactly one element per row.
                val _result = ArrayList<MessageDataDbJoin>(dataCursor.count)
                while (dataCursor.moveToNext()) {
                    val _item: MessageDbEntity
                    // A fresh entity per row. Every column whose index was looked up above is
                    // copied into it through its setter.
                    _item = MessageDbEntity()
                    var _tmp: Long
                    _tmp = dataCursor.getLong(messageIdRow)
                    _item.setIdRow(_tmp)
                    _tmp = dataCursor.getLong(messageChatId)
                    _item.setChatId(_tmp)
                    val _tmp_1: String?
                    if (dataCursor.isNull(messageChatStId)) {
                        _tmp_1 = null
                    } else {
                        _tmp_1 = dataCursor.getString(messageChatStId)
                    }
                    _item.setChatStId(_tmp_1)
                    // Numeric id columns like this one are read with getLong and no NULL check, so
                    // the setter always receives a plain number. The shared _tmp variable is
                    // simply overwritten for each of them.
                    _tmp = dataCursor.getLong(messageUserId)
                    _item.setUserId(_tmp)
                    val _tmp_2: String?
                    if (dataCursor.isNull(messageUserInChatId)) {
                        _tmp_2 = null
                    } else {
                        _tmp_2 = dataCursor.getString(messageUserInChatId)
                    }
                    _item.setUserInChatId(_tmp_2)
                    _tmp = dataCursor.getLong(messageServerId)
                    _item.setServerId(_tmp)
                    val _tmp_3: String?
                    if (dataCursor.isNull(messageStId)) {
                        _tmp_3 = null
                    } else {
                        _tmp_3 = dataCursor.getString(messageStId)
                    }
                    _item.setStId(_tmp_3)
                    _tmp = dataCursor.getLong(messageClientId)
                    _item.setClientId(_tmp)
                    _tmp = dataCursor.getLong(messageRepliedMsgId)
                    _item.setRepliedMsgId(_tmp)
                    _tmp = dataCursor.getLong(messageRepliedUsrId)
                    _item.setRepliedUsrId(_tmp)
                    val _tmp_4: String?
                    if (dataCursor.isNull(messageRepliedTxt)) {
                        _tmp_4 = null
                    } else {
                        _tmp_4 = dataCursor.getString(messageRepliedTxt)
                    }
                    _item.setRepliedTxt(_tmp_4)
                    val _tmp_5: String?
                    if (dataCursor.isNull(messageRepliedAttId)) {
                        _tmp_5 = null
                    } else {
                        _tmp_5 = dataCursor.getString(messageRepliedAttId)
                    }
                    _item.setRepliedAttId(_tmp_5)
                    val _tmp_6: String?
                    if (dataCursor.isNull(messageRepliedAttUrl)) {
                        _tmp_6 = null
                    } else {
                        _tmp_6 = dataCursor.getString(messageRepliedAttUrl)
                    }
                    _item.setRepliedAttUrl(_tmp_6)
                    val _tmp_7: String?
                    if (dataCursor.isNull(messageRepliedAttType)) {
                        _tmp_7 = null
                    } else {
                        _tmp_7 = dataCursor.getString(messageRepliedAttType)
                    }
                    _item.setRepliedAttType(_tmp_7)
                    _tmp = dataCursor.getLong(messageRemindAt)
                    _item.setRemindAt(_tmp)
                    // Boolean flags are stored as integers and turned into Booleans by comparing
                    // with zero. For example, 1 or 2 give true and 0 gives false. The same rule
                    // applies to is-event, from-me, voice, pinned and show-in-conversation below.
                    val _tmp_8: Int
                    _tmp_8 = dataCursor.getInt(messageIsFavourite)
                    val _tmpIsFavourite: Boolean
                    _tmpIsFavourite = (_tmp_8 != 0)
                    _item.setFavourite(_tmpIsFavourite)
                    // The notified column is read with getLong and passed to setNotified as a
                    // number, unlike the flags around it, which go through an Int compared with
                    // zero.
                    _tmp = dataCursor.getLong(messageIsNotified)
                    _item.setNotified(_tmp)
                    val _tmp_9: Int
                    // Source client type and status are copied as raw Ints. No mapping to named
                    // values happens here.
                    _tmp_9 = dataCursor.getInt(messageSourceClientType)
                    _item.setSourceClientType(_tmp_9)
                    val _tmp_10: Int
                    _tmp_10 = dataCursor.getInt(messageStatus)
                    _item.setStatus(_tmp_10)
                    val _tmp_11: String?
                    if (dataCursor.isNull(messageText)) {
                        _tmp_11 = null
                    } else {
                        _tmp_11 = dataCursor.getString(messageText)
                    }
                    _item.setText(_tmp_11)
                    val _tmp_12: String?
                    if (dataCursor.isNull(messageReachText)) {
                        _tmp_12 = null
                    } else {
                        _tmp_12 = dataCursor.getString(messageReachText)
                    }
                    _item.setReachText(_tmp_12)
                    val _tmp_13: Int
                    _tmp_13 = dataCursor.getInt(messageIsEvent)
                    _item.setEvent(_tmp_13 != 0)
                    val _tmp_14: Int
                    _tmp_14 = dataCursor.getInt(messageIsFromMe)
                    _item.setFromMe(_tmp_14 != 0)
                    _tmp = dataCursor.getLong(messageTimeReceivedAt)
                    _item.setTimeReceivedAt(_tmp)
                    _tmp = dataCursor.getLong(messageTimeCreatedAt)
                    _item.setTimeCreatedAt(_tmp)
                    val _tmp_15: String?
                    if (dataCursor.isNull(messageAttachmentLocalFile)) {
                        _tmp_15 = null
                    } else {
                        _tmp_15 = dataCursor.getString(messageAttachmentLocalFile)
                    }
                    _item.setAttachmentLocalFile(_tmp_15)
                    val _tmp_16: String?
                    if (dataCursor.isNull(messageAttachmentLocalTempFile)) {
                        _tmp_16 = null
                    } else {
                        _tmp_16 = dataCursor.getString(messageAttachmentLocalTempFile)
                    }
                    _item.setAttachmentLocalTempFile(_tmp_16)
                    val _tmp_17: String?
                    if (dataCursor.isNull(messageAttachmentMime)) {
                        _tmp_17 = null
                    } else {
                        _tmp_17 = dataCursor.getString(messageAttachmentMime)
                    }
                    _item.setAttachmentMime(_tmp_17)
                    val _tmp_18: String?
                    if (dataCursor.isNull(messageAttachmentType)) {
                        _tmp_18 = null
                    } else {
                        _tmp_18 = dataCursor.getString(messageAttachmentType)
                    }
                    _item.setAttachmentType(_tmp_18)
                    // Attachment id, reference id, duration and size are all read with getLong and
                    // no NULL check, the same as the message ids above.
                    _tmp = dataCursor.getLong(messageAttachmentId)
                    _item.setAttachmentId(_tmp)
                    val _tmp_19: String?
                    if (dataCursor.isNull(messageAttachmentUrlFull)) {
                        _tmp_19 = null
                    } else {
                        _tmp_19 = dataCursor.getString(messageAttachmentUrlFull)
                    }
                    _item.setAttachmentUrlFull(_tmp_19)
                    val _tmp_20: String?
                    if (dataCursor.isNull(messageAttachmentUrlThumb)) {
                        _tmp_20 = null
                    } else {
                        _tmp_20 = dataCursor.getString(messageAttachmentUrlThumb)
                    }
                    _item.setAttachmentUrlThumb(_tmp_20)
                    val _tmp_21: String?
                    if (dataCursor.isNull(messageAttachmentUrlMiniThumb)) {
                        _tmp_21 = null
                    } else {
                        _tmp_21 = dataCursor.getString(messageAttachmentUrlMiniThumb)
                    }
                    _item.setAttachmentUrlMiniThumb(_tmp_21)
                    val _tmp_22: String?
                    if (dataCursor.isNull(messageAttachmentUrlMicroThumb)) {
                        _tmp_22 = null
                    } else {
                        _tmp_22 = dataCursor.getString(messageAttachmentUrlMicroThumb)
                    }
                    _item.setAttachmentUrlMicroThumb(_tmp_22)
                    _tmp = dataCursor.getLong(messageAttachmentReferenceId)
                    _item.setAttachmentReferenceId(_tmp)
                    _tmp = dataCursor.getLong(messageAttachmentDuration)
                    _item.setAttachmentDuration(_tmp)
                    val _tmp_23: Int
                    // Width, height and outgoing quality are read as Ints and passed on unchanged.
                    _tmp_23 = dataCursor.getInt(messageAttachmentWidth)
                    _item.setAttachmentWidth(_tmp_23)
                    val _tmp_24: Int
                    _tmp_24 = dataCursor.getInt(messageAttachmentHeight)
                    _item.setAttachmentHeight(_tmp_24)
                    _tmp = dataCursor.getLong(messageAttachmentSize)
                    _item.setAttachmentSize(_tmp)
                    val _tmp_25: Int
                    _tmp_25 = dataCursor.getInt(messageAttachmentVoice)
                    _item.setAttachmentVoice(_tmp_25 != 0)
                    val _tmp_26: Int
                    _tmp_26 = dataCursor.getInt(messageAttachmentOutgoingQuality)
                    _item.setAttachmentOutgoingQuality(_tmp_26)
                    val _tmp_27: String?
                    if (dataCursor.isNull(messageLinkTitle)) {
                        _tmp_27 = null
                    } else {
                        _tmp_27 = dataCursor.getString(messageLinkTitle)
                    }
                    _item.setLinkTitle(_tmp_27)
                    val _tmp_28: String?
                    if (dataCursor.isNull(messageLinkDescription)) {
                        _tmp_28 = null
                    } else {
                        _tmp_28 = dataCursor.getString(messageLinkDescription)
                    }
                    _item.setLinkDescription(_tmp_28)
                    val _tmp_29: String?
                    if (dataCursor.isNull(messageLinkType)) {
                        _tmp_29 = null
                    } else {
                        _tmp_29 = dataCursor.getString(messageLinkType)
                    }
                    _item.setLinkType(_tmp_29)
                    val _tmp_30: String?
                    if (dataCursor.isNull(messageLink)) {
                        _tmp_30 = null
                    } else {
                        _tmp_30 = dataCursor.getString(messageLink)
                    }
                    _item.setLink(_tmp_30)
                    val _tmp_31: String?
                    if (dataCursor.isNull(messageRandom)) {
                        _tmp_31 = null
                    } else {
                        _tmp_31 = dataCursor.getString(messageRandom)
                    }
                    _item.setRandom(_tmp_31)
                    val _tmp_32: String?
                    if (dataCursor.isNull(messageAttachmentFilename)) {
                        _tmp_32 = null
                    } else {
                        _tmp_32 = dataCursor.getString(messageAttachmentFilename)
                    }
                    _item.setAttachmentFilename(_tmp_32)
                    val _tmp_33: String?
                    if (dataCursor.isNull(messageEventType)) {
                        _tmp_33 = null
                    } else {
                        _tmp_33 = dataCursor.getString(messageEventType)
                    }
                    _item.setEventType(_tmp_33)
                    // The event user ids and avatar id are plain getLong reads, while the event
                    // usernames, chat name, description, content and nicknames that follow are
                    // nullable text columns.
                    _tmp = dataCursor.getLong(messageEventPerformerUserId)
                    _item.setEventPerformerUserId(_tmp)
                    _tmp = dataCursor.getLong(messageEventTargetUserId)
                    _item.setEventTargetUserId(_tmp)
                    _tmp = dataCursor.getLong(messageEventNewChatAvatarId)
                    _item.setEventNewChatAvatarId(_tmp)
                    val _tmp_34: String?
                    if (dataCursor.isNull(messageEventOldUsername)) {
                        _tmp_34 = null
                    } else {
                        _tmp_34 = dataCursor.getString(messageEventOldUsername)
                    }
                    _item.setEventOldUsername(_tmp_34)
                    val _tmp_35: String?
                    if (dataCursor.isNull(messageEventNewUsername)) {
                        _tmp_35 = null
                    } else {
                        _tmp_35 = dataCursor.getString(messageEventNewUsername)
                    }
                    _item.setEventNewUsername(_tmp_35)
                    val _tmp_36: String?
                    if (dataCursor.isNull(messageEventNewChatName)) {
                        _tmp_36 = null
                    } else {
                        _tmp_36 = dataCursor.getString(messageEventNewChatName)
                    }
                    _item.setEventNewChatName(_tmp_36)
                    val _tmp_37: String?
                    if (dataCursor.isNull(messageEventNewChatDescription)) {
                        _tmp_37 = null
                    } else {
                        _tmp_37 = dataCursor.getString(messageEventNewChatDescription)
                    }
                    _item.setEventNewChatDescription(_tmp_37)
                    val _tmp_38: String?
                    if (dataCursor.isNull(messageEventContent)) {
                        _tmp_38 = null
                    } else {
                        _tmp_38 = dataCursor.getString(messageEventContent)
                    }
                    _item.setEventContent(_tmp_38)
                    val _tmp_39: String?
                    if (dataCursor.isNull(messageEventPerformerUserNickname)) {
                        _tmp_39 = null
                    } else {
                        _tmp_39 = dataCursor.getString(messageEventPerformerUserNickname)
                    }
                    _item.setEventPerformerUserNickname(_tmp_39)
                    val _tmp_40: String?
                    if (dataCursor.isNull(messageEventTargetUserNickname)) {
                        _tmp_40 = null
                    } else {
                        _tmp_40 = dataCursor.getString(messageEventTargetUserNickname)
                    }
                    _item.setEventTargetUserNickname(_tmp_40)
                    _tmp = dataCursor.getLong(messageQuotedServerId)
                    _item.setQuotedServerId(_tmp)
                    val _tmp_41: Int
                    _tmp_41 = dataCursor.getInt(messagePinned)
                    _item.setPinned(_tmp_41 != 0)
                    // Pinned-by and pinned-at are read with getLong regardless of whether the
                    // pinned flag above is true.
                    _tmp = dataCursor.getLong(messagePinnedBy)
                    _item.setPinnedBy(_tmp)
                    _tmp = dataCursor.getLong(messagePinnedAt)
                    _item.setPinnedAt(_tmp)
                    val _tmp_42: String?
                    if (dataCursor.isNull(messageAudioTitle)) {
                        _tmp_42 = null
                    } else {
                        _tmp_42 = dataCursor.getString(messageAudioTitle)
                    }
                    _item.setAudioTitle(_tmp_42)
                    val _tmp_43: String?
                    if (dataCursor.isNull(messageAudioGenre)) {
                        _tmp_43 = null
                    } else {
                        _tmp_43 = dataCursor.getString(messageAudioGenre)
                    }
                    _item.setAudioGenre(_tmp_43)
                    val _tmp_44: String?
                    if (dataCursor.isNull(messageAudioAlbum)) {
                        _tmp_44 = null
                    } else {
                        _tmp_44 = dataCursor.getString(messageAudioAlbum)
                    }
                    _item.setAudioAlbum(_tmp_44)
                    val _tmp_45: String?
                    if (dataCursor.isNull(messageAudioArtist)) {
                        _tmp_45 = null
                    } else {
                        _tmp_45 = dataCursor.getString(messageAudioArtist)
                    }
                    _item.setAudioArtist(_tmp_45)
                    val _tmp_46: Double
                    // Latitude and longitude are read with getDouble and no NULL check.
                    _tmp_46 = dataCursor.getDouble(messageLocationLatitude)
                    _item.setLocationLatitude(_tmp_46)
                    val _tmp_47: Double
                    _tmp_47 = dataCursor.getDouble(messageLocationLongitude)
                    _item.setLocationLongitude(_tmp_47)
                    // The group-comments id and comments count are among the few numeric columns
                    // kept nullable. isNull picks null, otherwise getLong, so a missing count
                    // stays null instead of turning into a number.
                    val _tmp_48: Long?
                    if (dataCursor.isNull(messageGroupCommentsId)) {
                        _tmp_48 = null
                    } else {
                        _tmp_48 = dataCursor.getLong(messageGroupCommentsId)
                    }
                    _item.setGroupCommentsId(_tmp_48)
                    val _tmp_49: String?
                    if (dataCursor.isNull(messageGroupCommentsStId)) {
                        _tmp_49 = null
                    } else {
                        _tmp_49 = dataCursor.getString(messageGroupCommentsStId)
                    }
                    _item.setGroupCommentsStId(_tmp_49)
                    val _tmp_50: Long?
                    if (dataCursor.isNull(messageCommentsCount)) {
                        _tmp_50 = null
                    } else {
                        _tmp_50 = dataCursor.getLong(messageCommentsCount)
                    }
                    _item.setCommentsCount(_tmp_50)
                    val _tmp_51: String?
                    if (dataCursor.isNull(messageAnnouncementStId)) {
                        _tmp_51 = null
                    } else {
                        _tmp_51 = dataCursor.getString(messageAnnouncementStId)
                    }
                    _item.setAnnouncementStId(_tmp_51)
                    val _tmp_52: String?
                    if (dataCursor.isNull(messageChannelStId)) {
                        _tmp_52 = null
                    } else {
                        _tmp_52 = dataCursor.getString(messageChannelStId)
                    }
                    _item.setChannelStId(_tmp_52)
                    val _tmp_53: Long?
                    if (dataCursor.isNull(messageStoryActiveTill)) {
                        _tmp_53 = null
                    } else {
                        _tmp_53 = dataCursor.getLong(messageStoryActiveTill)
                    }
                    // The active-till value is read as a nullable Long and passed, null included,
                    // to DateTimeConverter.toDateTime. Whatever that returns is what the entity
                    // stores.
                    val _tmp_54 = DateTimeConverter.toDateTime(_tmp_53)
                    _item.setStoryActiveTill(_tmp_54)
                    val _tmp_55: String?
                    if (dataCursor.isNull(messageStoryUserStid)) {
                        _tmp_55 = null
                    } else {
                        _tmp_55 = dataCursor.getString(messageStoryUserStid)
                    }
                    _item.setStoryUserStId(_tmp_55)
                    val _tmp_56: String?
                    if (dataCursor.isNull(messageStoryId)) {
                        _tmp_56 = null
                    } else {
                        _tmp_56 = dataCursor.getString(messageStoryId)
                    }
                    _item.setStoryId(_tmp_56)
                    val _tmp_57: String?
                    if (dataCursor.isNull(attachmentTextFallback)) {
                        _tmp_57 = null
                    } else {
                        _tmp_57 = dataCursor.getString(attachmentTextFallback)
                    }
                    _item.setAttachmentTextFallback(_tmp_57)
                    val _tmp_58: Int
                    _tmp_58 = dataCursor.getInt(messageShowInConversation)
                    _item.setShowInConversation(_tmp_58 != 0)
                    val _tmp_59: String?
                    if (dataCursor.isNull(messageActionFor)) {
                        _tmp_59 = null
                    } else {
                        _tmp_59 = dataCursor.getString(messageActionFor)
                    }
                    _item.setActionFor(_tmp_59)
                    // Second-walk lookups repeat the first walk's key rule for each relation, so
                    // every row finds the entry it registered. Changing a key column or its NULL
                    // rule in one walk means changing it in the other. A NULL user-in-chat id
                    // gives a null block status directly.
                    val _tmpUserBlockStatus: UserBlockStatusDbJoin? = if (!dataCursor.isNull(messageUserInChatId)) {
                        val _tmpKey_9: String
                        _tmpKey_9 = dataCursor.getString(messageUserInChatId)
                        // For a present key, the value is whatever the fetch left in the map. If
                        // the fetch stored nothing for that key, the null placed during the first
                        // walk comes back.
                        _collectionUserBlockStatusChatUsers.get(_tmpKey_9)
                    } else
                        null
                    val _tmpUserBlockStatus_1: UserBlockStatusDbJoin? = _tmpUserBlockStatus
                    val _tmpHistoryChatIdUsers_1: ArrayList<ChatUserDbEntity>?
                    val _tmpKey_10: Long
                    _tmpKey_10 = dataCursor.getLong(messageChatId)
                    _tmpHistoryChatIdUsers_1 = _collectionHistorychatidUsers.get(_tmpKey_10)
                    var _tmpHistoryChatIdUsers: ArrayList<ChatUserDbEntity>? = _tmpHistoryChatIdUsers_1
                    // A missing chat-user list falls back to a new empty list, so the join never
                    // receives a null chat-user list even if the map held nothing for this chat.
                    if (_tmpHistoryChatIdUsers == null) {
                        _tmpHistoryChatIdUsers = ArrayList<ChatUserDbEntity>()
                    }
                    val _tmpReplyMessage_1: MessageDbEntity?
                    val _tmpKey_11: Long
                    _tmpKey_11 = dataCursor.getLong(messageQuotedServerId)
                    // The reply message is passed on as found and may be null. Unlike the list
                    // relations, it has no empty fallback.
                    _tmpReplyMessage_1 = _collectionReplyMessages.get(_tmpKey_11)
                    val _tmpMedia_1: ArrayList<MessageDbEntity.Attachment>?
                    val _tmpKey_12: String
                    // A NULL stid skips the map entirely, and the fallback below turns that into
                    // an empty media list.
                    if (!dataCursor.isNull(messageStId)) {
                        _tmpKey_12 = dataCursor.getString(messageStId)
                        _tmpMedia_1 = _collectionMedia.get(_tmpKey_12)
                    } else
                        _tmpMedia_1 = null
                    var _tmpMedia: ArrayList<MessageDbEntity.Attachment>? = _tmpMedia_1
                    if (_tmpMedia == null) {
                        _tmpMedia = ArrayList<MessageDbEntity.Attachment>()
                    }
                    val _tmpMessageLinks_1: ArrayList<MessageDbEntity.Link>?
                    val _tmpKey_13: Long
                    _tmpKey_13 = dataCursor.getLong(messageServerId)
                    _tmpMessageLinks_1 = _collectionMessageLinks.get(_tmpKey_13)
                    var _tmpMessageLinks: ArrayList<MessageDbEntity.Link>? = _tmpMessageLinks_1
                    // Links get the same empty-list fallback, looked up by the server id.
                    if (_tmpMessageLinks == null) {
                        _tmpMessageLinks = ArrayList<MessageDbEntity.Link>()
                    }
                    val _tmpGroupComments_1: ArrayList<MessageDbEntity>?
                    val _tmpKey_14: Long
                    _tmpKey_14 = dataCursor.getLong(messageIdRow)
                    _tmpGroupComments_1 = _collectionGroupComments.get(_tmpKey_14)
                    var _tmpGroupComments: ArrayList<MessageDbEntity>? = _tmpGroupComments_1
                    // Group comments fall back the same way and are looked up by the value from
                    // messageIdRow, the same key the first walk used.
                    if (_tmpGroupComments == null) {
                        _tmpGroupComments = ArrayList<MessageDbEntity>()
                    }
                    val _tmpStoryEntity: StoryEntity?
                    if (!dataCursor.isNull(messageStoryId)) {
                        val _tmpKey_16: String
                        _tmpKey_16 = dataCursor.getString(messageStoryId)
                        _tmpStoryEntity = _collectionStoryEntity.get(_tmpKey_16)
                    } else
                        _tmpStoryEntity = null
                    val _tmpStoryChatUser: ChatUserDbEntity?
                    if (!dataCursor.isNull(messageStoryUserStid)) {
                        val _tmpKey_17: String
                        _tmpKey_17 = dataCursor.getString(messageStoryUserStid)
                        _tmpStoryChatUser = _collectionStoryChatUser.get(_tmpKey_17)
                    } else
                        _tmpStoryChatUser = null
                    val _tmpMessage: MessageDataDbJoin
                    // The argument order is entity, block status, chat users, reply, media, links,
                    // group comments, story, story user. Lists taken from the maps are the stored
                    // instances themselves, so two rows with the same chat id receive the same
                    // list object.
                    _tmpMessage = MessageDataDbJoin(_item, _tmpUserBlockStatus_1, _tmpHistoryChatIdUsers,
                        _tmpReplyMessage_1, _tmpMedia, _tmpMessageLinks, _tmpGroupComments,
                        _tmpStoryEntity, _tmpStoryChatUser)
                    _result.add(_tmpMessage)
                }
                // Reached only after every row has been mapped. An exception anywhere above skips
                // this call, but both finally blocks still run.
                db._database.r()
                // Returning here still runs the inner finally, which closes the cursor, and then
                // the outer one.
                return _result
            } finally {
                // Closes the cursor on every exit path, before the outer finally runs.
                dataCursor.close()
            }
        } finally {
            // Runs last on every exit path, after the cursor is closed, whether or not the
            // db._database.r() call above was reached.
            db._database.h()
        }
    }

    /**
     * Releases the query only when this object is finalized, not at the end of call(). The
     * callable can therefore run call() again with the same query until then.
     */
    fun finalize() {
        query.release()
    }
}
