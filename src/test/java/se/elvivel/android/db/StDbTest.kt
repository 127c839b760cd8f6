/*
 * Exercises StDb's MainDao against an in-memory Room database that each test instance builds for
 * itself, and also a separate LocalPersistentDb and an on-disk file created at schema version 103.
 * Each test writes rows through DAO calls, then reads them back through plain queries, through
 * Flows (taking the first emission) or through a PagingSource, and compares what comes back. The
 * helpers chat, user and message derive their text fields from their ids, so assertions can match
 * on strings such as "m21". After each test the database is closed and Koin is stopped.
 */
package se.elvivel.android.db

import android.content.Context
import androidx.paging.PagingSource
import androidx.room.Room
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import se.elvivel.android.db.dao.MainDao
import se.elvivel.android.db.entity.BlockedUsersEntity
import se.elvivel.android.db.entity.ChannelEntity
import se.elvivel.android.db.entity.ChatLocalPersistentDataDbEntity
import se.elvivel.android.db.entity.ChatDbEntity
import se.elvivel.android.db.entity.ChatUserDbEntity
import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.db.entity.MemberChannelSettingsEntity
import se.elvivel.android.db.entity.MemberCommunityDataEntity
import se.elvivel.android.db.entity.MemberEntity
import se.elvivel.android.db.entity.MentionEntity
import se.elvivel.android.db.entity.MessageDbEntity
import se.elvivel.android.db.entity.ReactionEntity
import se.elvivel.android.db.entity.StoryEntity
import se.elvivel.android.db.entity.StoryMetadataEntity
import se.elvivel.android.domain.MuteTypeV2
import se.elvivel.android.repository.ChannelsRepository
import se.elvivel.android.repository.CommunityRepository
import se.elvivel.android.ui.stories.create.StoryPrivacy

/** StDb on an in-memory database: the families of work the app's jobs read and write. */
@RunWith(RobolectricTestRunner::class)
class StDbTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * allowMainThreadQueries lets the DAO's blocking, non-suspend calls run on the test thread;
     * Room refuses main-thread queries without it.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, StDb::class.java).allowMainThreadQueries().build()
    private val dao: MainDao = db.mainDao()

    /**
     * stopKoin clears any global Koin context still running, so the next test's application can
     * start one again.
     */
    @After fun close() {
        db.close()
        stopKoin()
    }

    /**
     * For example, chat(1) has title "c1" and description "Chat 1".
     */
    private fun chat(id: Long) = ChatDbEntity().apply { chatId = id; title = "c$id"; description = "Chat $id"; memberCount = 1 }
    /**
     * user(1, 5) gets name "u5" and displayName "1@5", which ties the row to its chat.
     */
    private fun user(chatId: Long, id: Long) = ChatUserDbEntity().apply {
        userId = id; name = "u$id"; conversationId = chatId; displayName = "$chatId@$id"; avatarUrl = "User $id"
    }
    /**
     * The stid is "m" plus the server id, so message(1, 21, ...) is "m21", the key reactions and
     * getMessageDataByServerId use. userId is always 7, and both timestamps take the same value.
     */
    private fun message(chatId: Long, serverId: Long, time: Long, text: String) = MessageDbEntity().apply {
        this.chatId = chatId; remoteServerId = serverId; stid = "m$serverId"; userId = 7; receivedAt = time; createdAt = time; this.text = text
    }

    @Test fun aChatShowsItsLastMessageAndUnreadState() = runBlocking {
        dao.insertChats(listOf(chat(1)))
        dao.insertUserOccupations(listOf(message(1, 10, 1000, "first"), message(1, 11, 2000, "second")))
        // The arguments 2 and 3 are passed as they are; the assertions below show only that chat
        // 1's state reads back as 2.
        dao.updateMessageState(1, 11, 2, 3)

        // The last message is server id 11 ("second"), which has the later time (2000 against
        // 1000) and the higher id.
        val header = dao.getChatAndLastMessage(1)!!
        assertEquals(listOf(1L), dao.observeInboxChats(false).first().map { it.chat.chatId })
        assertEquals("second", header.lastMessage!!.message.text)
        assertEquals(2, header.chat.state)
        // Only one row matches chat 1 and server id 10, so the count returned is 1.
        assertEquals(1, dao.deleteMessageDlrs(1, 10))

        // Reading back shows state reset to 0 and lastSeenTimestamp set from the second argument
        // (11), not from 3000.
        dao.updateCommunityOrder(1, 11, 3000)
        val read = dao.getCommunity(1)!!
        assertEquals(0, read.state)
        assertEquals(11L, read.lastSeenTimestamp)
    }

    @Test fun aChatsMessagesComeInOrderWithReactionsMentionsAndQuote() = runBlocking {
        dao.insertChats(listOf(chat(1)))
        val reply = message(1, 21, 2000, "reply").apply { parentRemoteServerId = 20 }
        // The reply goes in before its parent, so the question-then-reply order asserted below
        // comes from the query, not from insertion order.
        dao.insertUserOccupations(listOf(reply, message(1, 20, 1000, "question")))
        // The second list names the message stids whose reactions are replaced.
        dao.replaceMentions(listOf(ReactionEntity("c1", "u9", "m21", "+1", DateTime(5000), true)), listOf("m21"))
        // Mentions are keyed by server id here, so the list holds 21.
        dao.replaceOccupations(listOf(MentionEntity(1, "u9", 21, 0, "Nine")), listOf(21L))

        val messages = dao.observeRecentMessages(1, -1).first()
        assertEquals(listOf("question", "reply"), messages.map { it.message.text })
        val last = messages[1]
        // The parent is resolved through parentRemoteServerId 20, the question's server id.
        assertEquals("question", last.parentMessageEntity!!.text)
        assertEquals("+1", last.reactionsEntity.single().reaction.reaction)
        assertEquals("Nine", last.mentionsEntity.single().mention.name)
        // A lookup by stid reaches the same local row the Flow returned.
        assertEquals(last.message.localDbId, dao.getMessageDataByServerId("m21")!!.message.localDbId)
        assertEquals(listOf("reply"), dao.observeRecentMessages(1, 1).first().map { it.message.text })
    }

    @Test fun aMessageNotSentYetShowsItsMentions() = runBlocking {
        dao.insertChats(listOf(chat(1)))
        // As MessagesModule writes an outgoing mention: no server id yet on the message or the mention.
        dao.insertUserOccupations(listOf(message(1, 0, 1000, "hi Nine")))
        // localDbId is read back because Room assigns it on insert; the mention below needs it,
        // since it has no server id to join on.
        val localId = dao.observeRecentMessages(1, -1).first().single().message.localDbId
        dao.replaceOccupations(listOf(MentionEntity(1, "u9", 0, localId, "Nine")), listOf(0L))

        // MessageBuilder shows both lists, the server id's and the local id's.
        val shown = dao.observeRecentMessages(1, -1).first().single()
        // The sum of the two lists holds "Nine" exactly once, so the mention is found through one
        // of the ids and not duplicated through both.
        assertEquals(listOf("Nine"), (shown.mentionsEntity + shown.mentionUserEntities).map { it.mention.name })
    }

    @Test fun thePageBeforeARefreshInTheMiddleRepeatsNoImage() = runBlocking {
        dao.insertChats(listOf(chat(1)))
        // There are 60 images with times 1000 through 60000, so a newer image has a larger time.
        dao.insertUserOccupations((1L..60L).map { message(1, it, it * 1000, "image $it").apply { attachmentType = "image" } })
        val source = dao.getMediaAttachmentHistory(3, 1)

        // The pager refreshes from the 25th image (where the user was), then loads the page before it.
        val refresh = source.load(PagingSource.LoadParams.Refresh(25, 40, false)) as PagingSource.LoadResult.Page
        // The prepend starts from the refresh page's prevKey, so it must cover exactly what lies
        // before that page.
        val before = source.load(PagingSource.LoadParams.Prepend(refresh.prevKey!!, 40, false)) as PagingSource.LoadResult.Page

        // Whatever split the two pages make, together they list all 60 images, newest first, each
        // once.
        assertEquals((60L downTo 1L).map { "image $it" }, (before.data + refresh.data).map { it.message.text })
    }

    @Test fun usersCarryTheirBlockedStatus() = runBlocking {
        dao.insertChats(listOf(chat(1)))
        dao.insertChatUsers(listOf(user(1, 5), user(1, 6)))
        dao.upsertBlockedUser(BlockedUsersEntity(6, "+4670"))

        // Here deleteAllCertificateRows hands back both chat users, each joined to its
        // blocked-user row or to null.
        val byId = dao.deleteAllCertificateRows().associateBy { it.chatUser.userId }
        assertNull(byId.getValue(5).blockedUser)
        assertEquals("+4670", byId.getValue(6).blockedUser!!.phoneNumber)
        assertEquals("u6", dao.getBlockedUsersFlow().first().single().chatUser!!.name)
        assertEquals(listOf(5L, 6L), dao.getChatFullData(1)!!.users.map { it.chatUser.userId }.sorted())
        // As used here, deleteMemberSettingsForCommunity(6) answers whether user 6 is blocked, and
        // deleteChannelsByCommunity(6) below lifts that block.
        assertTrue(dao.deleteMemberSettingsForCommunity(6))

        dao.deleteChannelsByCommunity(6)
        assertFalse(dao.deleteMemberSettingsForCommunity(6))
    }

    @Test fun communitiesHoldChannelsAndMembers() = runBlocking {
        // The community "k1" is stored first; the channels and member rows below refer to it by
        // server id.
        dao.insertPersonas(listOf(CommunityEntity("k1", 0, 0, "d", true, false, 2, 0, "Club", "t", "u", "ct", "cu", false, "a1", null, null, false)))
        val channels = listOf("a1", "b1").map {
            ChannelEntity(it, 0, "k1", "me", "", "Ch $it", "", 1, false, MuteTypeV2.MODE_NONE, false, false, null, null, null)
        }
        dao.replaceChannelMembers("k1", channels)
        val member = MemberEntity("me", "Me", null, null, null, null)
        // The community member row marks "me" as belonging to "k1"; the channel member row below
        // carries the per-channel settings read through observeMessageStatus.
        dao.insertDlrs(listOf(CommunityRepository.CommunityMember(member, MemberCommunityDataEntity("me", "k1", true, true, true, true, true, true, true, true))))
        dao.insertAppFeatureRows(listOf(ChannelsRepository.ChannelMember(member, MemberChannelSettingsEntity("me", "a1", false, true, false, false, false, true, false))))

        assertEquals("Me", dao.getCommunityMember("k1", "me")!!.member.memberName)
        // The join for channel a1 and member "me" brings in the parent community's name and the
        // member's channel settings.
        val join = dao.observeMessageStatus("a1", "me").first()!!
        assertEquals("Club", join.community.communityName)
        assertTrue(join.memberChannelSettings!!.permissionWritePost)

        // Replacing with only a1 drops b1, so the channel list read back for "k1" holds a1 alone.
        dao.replaceChannelMembers("k1", channels.take(1))
        assertEquals(listOf("a1"), dao.deleteCommunityByServerId("k1").map { it.id })
        assertTrue(dao.isMemberOfChannel("k1"))
        // After this call the channel member row for a1 and "me" is gone.
        dao.deleteChannelMembersWithFlag("k1", true)
        assertNull(dao.getChannelMember("a1", "me"))
    }

    @Test fun storiesKeepLinksViewsAndReactions() = runBlocking {
        val now = DateTime.now()
        // The story expires a day after now, so it still counts at now.millis.
        dao.insertStoriesList(listOf(StoryEntity("s1", "me", "image/jpeg", "c", "p", "", StoryPrivacy.EVERYONE, now, now.plusDays(1), null, null, true)))
        dao.insertMemberSettingsRows(listOf(StoryMetadataEntity("https://x", "s1", 0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f, 2)))
        // Two calls for the same viewer append rather than overwrite: they read back as "ab".
        dao.updateStoryViewer("s1", "u2", "a")
        dao.updateStoryViewer("s1", "u2", "b")
        dao.updateCommunityStatus("s1", "c")

        assertEquals("ab", dao.getStoryReactions("s1", "u2"))
        assertEquals("c", dao.getCommunityStatus("s1"))
        // One live story of "me" counts at now.millis; after deleteStory the count drops to 0 and
        // the viewer's reactions read back as null.
        assertEquals(1, dao.observeChannelOccupancy(now.millis, "me"))
        dao.deleteStory("s1")
        assertEquals(0, dao.observeChannelOccupancy(now.millis, "me"))
        assertNull(dao.getStoryReactions("s1", "u2"))
    }

    @Test fun draftsKeepTheirRows() = runBlocking {
        // LocalPersistentDb is a database of its own, built and closed inside the test; the
        // finally block closes it even when an assertion fails.
        val local = Room.inMemoryDatabaseBuilder(context, LocalPersistentDb::class.java).allowMainThreadQueries().build()
        try {
            local.localDataDao.upsert(ChatLocalPersistentDataDbEntity(3, pinned = 1))
            // updateValue sets the draft text on chat 3's row without clearing the pinned value
            // written by upsert.
            local.localDataDao.updateValue(3, "draft")
            assertEquals("draft", local.chatHeaderDao().observeAll().first()!!.single().draftText)
            assertEquals(1, local.localDataDao.getById(3)!!.pinned)
        } finally {
            local.close()
        }
    }

    /**
     * A file is created at version 103 with the current tables, except that message_reaction is
     * rebuilt in an older shape keyed by (user_id, message_id) with integer ids. It holds one
     * reaction and one chat, and Room then migrates it with StDb.migrations.
     */
    @Test fun version103MigratesToTheCurrentSchema() = runBlocking {
        val name = "migrate.db"
        // Deleting any leftover file makes sure onCreate runs, and not the empty onUpgrade.
        context.deleteDatabase(name)
        val config = SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(object : SupportSQLiteOpenHelper.Callback(103) {
            override fun onCreate(db: SupportSQLiteDatabase) {
                // StDb_Impl's open helper delegate creates every table of the current schema; the
                // older reaction table then takes the place of one of them.
                StDb_Impl.OpenHelperDelegate(StDb_Impl()).createAllTables(db)
                db.execSQL("DROP TABLE message_reaction")
                db.execSQL("CREATE TABLE message_reaction (chat_id INTEGER NOT NULL, user_id INTEGER NOT NULL, message_id INTEGER NOT NULL, reaction_id TEXT NOT NULL, set_at INTEGER NOT NULL, show_notification INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(user_id, message_id))")
                db.execSQL("INSERT INTO message_reaction VALUES (1, 2, 3, '+1', 0, 0)")
                db.execSQL("INSERT INTO chat (chat_id, chat_owner_user_id, chat_contain_messages, chat_lastmessage_status, chat_lastmessage_message_id, is_deleted, chat_type, chat_last_read_message_id, chat_last_read_timestamp, chat_time_created_at, chat_unread_counter, chat_admin, chat_onetoone_user_id, chat_time_last_update, chat_last_reported_dlr_delivered_message_id, chat_last_reported_dlr_read_message_id, chat_muted_start, chat_muted_end, chat_mute_type, chat_settings_allinvite, chat_settings_show_numbers_to_all, chat_settings_user_notifications_to_all, chat_settings_reply_to, chat_settings_max_size, chat_settings_pin_messages_rule, chat_settings_message_reaction, chat_flag_global_usernames, chat_flag_immutable_settings, chat_flag_dlr_visibility_status, chat_flag_sendmessage_status, chat_flag_is_external, pinned_time) VALUES (4, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 'none', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)")
            }
            // The helper only ever creates the file, so an upgrade has nothing to do.
            override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
        }).build()
        // Touching writableDatabase runs onCreate and stamps version 103; closing the helper frees
        // the file for Room.
        FrameworkSQLiteOpenHelperFactory().create(config).apply { writableDatabase; close() }

        val migrated = Room.databaseBuilder(context, StDb::class.java, name).addMigrations(*StDb.migrations.toTypedArray())
            .allowMainThreadQueries().build()
        try {
            val migratedDao = migrated.mainDao()
            // Chat 4 survives the migration.
            assertNotNull(migratedDao.getCommunity(4))
            // Here deleteAllStories returns the reaction rows; it is empty after migration, so the
            // old integer-keyed row is not carried over.
            assertTrue(migratedDao.deleteAllStories().isEmpty())
            // A reaction in the new string-keyed shape can be written and then read back.
            migratedDao.upsertReaction(ReactionEntity("c4", "u1", "m1", "+1", DateTime(1), false))
            assertEquals("m1", migratedDao.deleteAllStories().single().messageStId)
            // The migrations bring the file to version 104.
            assertEquals(104, migrated.openHelper.readableDatabase.version)
        } finally {
            migrated.close()
        }
    }
}
