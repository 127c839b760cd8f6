/*
 * Checks OneSignalDb's DAOs on an in-memory Room database: a chat with the negative id -5 and the
 * tag "promo", one message with token "n1", its image size, unread counting before and after a
 * read, and the same rows seen through plain queries, Flows and marketingChatDao.
 */
package se.elvivel.android.db.onesignal

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import se.elvivel.android.db.onesignal.entity.OneSignalChatDbEntity
import se.elvivel.android.db.onesignal.entity.OneSignalMessageDbEntity

/** The marketing chats and messages OneSignalDb keeps, on an in-memory database. */
@RunWith(RobolectricTestRunner::class)
class OneSignalDbTest {
    /**
     * allowMainThreadQueries lets the blocking DAO calls run on the test thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), OneSignalDb::class.java)
        .allowMainThreadQueries().build()
    private val dao = db.oneSignalDao()

    @After fun close() {
        db.close()
        stopKoin()
    }

    @Test fun aMarketingChatKeepsItsMessagesAndReadState() = runBlocking {
        dao.insertChat(OneSignalChatDbEntity("promo").apply { chatId = -5; name = "Promo" })
        // insertMessageEntity returns the new row's id, which is then asserted as the last
        // received message and used as the mark-read target.
        val id = dao.insertMessageEntity(OneSignalMessageDbEntity().apply { chatId = -5; chatTag = "promo"; messageId = "n1"; text = "hi" })
        // insertMessage sets the image size on the row with token "n1"; imageWidth reads back as
        // 640.
        dao.insertMessage("n1", 640, 480)

        assertEquals(1, dao.getUnreadCount(-5))
        assertEquals(id, dao.getLastReceivedMessageOnInternalChatId(-5))
        // Marking that id read drops the unread count from 1 to 0.
        dao.markMessageRead(-5, id)
        assertEquals(0, dao.getUnreadCount(-5))
        assertEquals(640, dao.getMessageByToken("n1")!!.imageWidth)
        assertEquals("hi", dao.getChatFull(-5)!!.messages.single().body)
        assertEquals("Promo", dao.observeChat(-5).first()!!.chat.name)
        assertEquals("hi", dao.observeAllChatsAndLastMessage().first().single().lastMessages.single().text)
        // marketingChatDao reads the chat's tag back as its type.
        assertEquals("promo", db.marketingChatDao().getChatType(-5))
    }
}
