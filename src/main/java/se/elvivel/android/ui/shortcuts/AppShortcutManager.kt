/*
 * Turns chat headers into launcher shortcuts, either one pinned shortcut on request or a full set
 * of dynamic shortcuts. Header rows come from MainDao, are wrapped as ChatHeader objects, filtered
 * by visibility, and then built into ShortcutInfoCompat. Each shortcut gets a square bitmap icon
 * drawn through an off-screen SupertextAvatarImageView. The updateInProgress flag is shared by
 * updateAllShortcuts and updateShortcutForChat, so a call that starts while another holds the flag
 * returns without doing anything.
 */
package se.elvivel.android.ui.shortcuts

import android.app.Application
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.view.View
import android.widget.Toast
import androidx.core.app.Person
import androidx.core.content.LocusIdCompat
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent
import java.util.Collections
import se.elvivel.android.R
import se.elvivel.android.db.dao.MainDao
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.chat.getChatIconRes
import se.elvivel.android.domain.chatheader.ChatHeader
import se.elvivel.android.domain.chatheader.ChatHeaderBuilder
import se.elvivel.android.domain.chatheader.ChatsHeadersList
import se.elvivel.android.domain.message.Message
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.ui.common.image.SupertextAvatarImageView
import se.elvivel.android.ui.common.image.SupertextImageRequest
import se.elvivel.android.ui.main.LauncherActivity
import se.elvivel.android.util.Size
import se.elvivel.android.util.extensions.isNotNullOrBlank
import se.elvivel.librarycurrentuser.CurrentUser

/**
 * Creates pinned chat shortcuts and keeps the dynamic launcher shortcuts in line with the chat list.
 */
class AppShortcutManager(val context: Application,
                         private val statsModule: StatsModule,
                         private val mainDao: MainDao,
                         private val currentUser: CurrentUser) {
    /**
     * Set while a bulk or single-chat update runs and cleared in each update's finally block, so
     * an exception cannot leave later updates blocked.
     */
    private var updateInProgress = false
    /**
     * Koin's inject returns a Lazy, so the Repository is looked up on the first access to value
     * and reused after that.
     */
    private val repositoryLazy = KoinJavaComponent.inject<Repository>(Repository::class.java)
    suspend fun createChatPinnedShortcut (chatHeader: ChatHeader) {
        val builder: ShortcutInfoCompat?
        builder = makeShortcutInfoFromChatHeader(chatHeader)
        try {
            if (builder != null) {
                // The callback is null and the boolean result is not checked, so the event below
                // counts requests sent, not pins the user confirms.
                ShortcutManagerCompat.requestPinShortcut(context, builder, null)
                statsModule.logEvent("chat_shortcut_created", null)
            } else {
                Toast.makeText(context, context.getString(R.string.ERROR_generic_message), Toast.LENGTH_SHORT).show()
            }
        } catch (e: IllegalArgumentException) {
            // A rejected pin request shows the same generic toast as a missing shortcut, and the
            // exception is also reported.
            Toast.makeText(context, context.getString(R.string.ERROR_generic_message), Toast.LENGTH_SHORT).show()
            ExceptionReporter.recordException(e.message, e)
        }
    }
    suspend fun getChatsHeadersForSystemShortcuts (maxNumber: Int): ChatsHeadersList {
        val listOfChatHeaders = ArrayList<ChatHeader>()

        // The returned rows are each wrapped in a ChatHeader with a null second builder argument
        // and collected in order.
        val selectVisibleChannelsLastActiveOrNot = mainDao.deleteOlderThan(maxNumber)

        for (channelAndLastMessage in selectVisibleChannelsLastActiveOrNot) {
            val builder = ChatHeaderBuilder(channelAndLastMessage, null, currentUser)
            val chatHeader = ChatHeader(builder)
            listOfChatHeaders.add(chatHeader)
        }
        // The list is reversed in place before it is returned, so the callers receive the rows in
        // the opposite order to the DAO's.
        return ChatsHeadersList.of(listOfChatHeaders).apply { Collections.reverse(this) }
    }
    suspend fun makeShortcutInfoFromChatHeader(chatHeader: ChatHeader): ShortcutInfoCompat?{
        val shortcutType = chatHeader.chatType
        val chatId = chatHeader.chatId

        // Types 9 and 6 need a topic to carry as channel data into the opened chat; without one
        // the error is reported and no shortcut is built.
        val channelData = if (shortcutType == 9 || shortcutType == 6) {
            val contentId = chatHeader.topic
            if (contentId == null) {
                ExceptionReporter.recordException(
                        "${chatId.value} type${shortcutType}",
                        RuntimeException("Missing st3 id in channels")
                )
                return null
            }
            Message.ChannelData(contentId, null)
        } else null

        // The chat id is both the shortcut id and the locus id, so pushing a shortcut for the same
        // chat again replaces the earlier one instead of adding another.
        val shortcutBuilder = ShortcutInfoCompat.Builder(context, chatId.value.toString()).apply {
            setLocusId( LocusIdCompat(chatId.value.toString()) )
            setLongLived(true)
            // Type 9 titles get a leading hash, so a title "news" becomes the label "#news". A
            // null title on other types gives an empty label.
            setShortLabel(if (shortcutType == 9) "#${chatHeader.getTitle(null)}" else chatHeader.getTitle(null).orEmpty())
            // This resource icon is only a default, and setChatShortcutBitmap replaces it when its
            // bitmap is still usable.
            setIcon(IconCompat.createWithResource(context, R.drawable.ic_launcher_start))
            setIntents(LauncherActivity.openChatStack(context, chatHeader.chatId, true, channelData = channelData).intents)
            setCategories(java.util.Collections.singleton("CHAT_CATEGORY"))
        }
        val mutableChatHeadersList = chatHeader.users.usersById.values.toMutableList()
        val list = mutableChatHeadersList.map {
            Person.Builder().apply {
                setKey(it.userId.toString())
                setName(it.getDisplayName())
            }.build()
        }
        // Zero users leaves persons unset; one or more users are all attached as Person entries
        // keyed by user id.
        if (list.size == 1) shortcutBuilder.setPersons( arrayOf(list[0]) )
        if (list.size > 1) shortcutBuilder.setPersons( list.toTypedArray() )

        return setChatShortcutBitmap(shortcutBuilder, chatHeader).build()
    }
    suspend fun setChatShortcutBitmap (shortcutBuilder: ShortcutInfoCompat.Builder, chatHeader: ChatHeader): ShortcutInfoCompat.Builder{
        // The same pixel size is used for the bitmap, the view's measure and layout, and the image
        // request, so the drawn avatar fills the canvas exactly.
        val mSize = context.resources.getDimensionPixelSize(R.dimen.appShortcutsSize)

        val bitmap = Bitmap.createBitmap(mSize, mSize, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val supertextAvatarImageView = SupertextAvatarImageView(context)

        val widthSpec = View.MeasureSpec.makeMeasureSpec(mSize, View.MeasureSpec.EXACTLY)
        // The EXACTLY spec is passed for both width and height, and layout reuses measuredWidth
        // for the bottom edge, so the view is forced to a square.
        supertextAvatarImageView.measure(widthSpec, widthSpec)
        supertextAvatarImageView.layout(0, 0, supertextAvatarImageView.measuredWidth, supertextAvatarImageView.measuredWidth)

        try {
            if (chatHeader.displayName.isNotNullOrBlank()) {
                // get() blocks until the image loads, so the request and the drawing run on the
                // Default dispatcher, not on the caller's thread.
                withContext(Dispatchers.Default) {
                    val builder = SupertextImageRequest.fromContext(context, chatHeader.displayName!!)
                    builder.setSize( Size(mSize, mSize) )
                    builder.options.centerCrop = true
                    val result = builder.loadBitmap().get()

                    // A recycled result cannot be drawn, so the code falls back to the letter
                    // avatar made from the title and the chat id.
                    if (!result.isRecycled) {
                        supertextAvatarImageView.setImageBitmap(result)
                        supertextAvatarImageView.draw(canvas)
                    } else {
                        supertextAvatarImageView.setAvatar(chatHeader.getTitle(null).orEmpty(), chatHeader.chatId.value.toString())
                        supertextAvatarImageView.draw(canvas)
                    }
                }
            }
            else {
                // Without a display name, one-to-one chats get the letter avatar and other chats
                // get the fixed icon for their chat type.
                if (chatHeader.isOneToOne){
                    supertextAvatarImageView.setAvatar(chatHeader.getTitle(null).orEmpty(), chatHeader.chatId.value.toString())
                    supertextAvatarImageView.draw(canvas)
                } else {
                    supertextAvatarImageView.setImageResource(  getChatIconRes(chatHeader.chatType)  )
                    supertextAvatarImageView.draw(canvas)
                }
            }
        }
        catch (e: Exception){
            e.printStackTrace()
            // Any failure while loading or drawing falls back to the chat-type icon, drawn onto
            // the same canvas.
            supertextAvatarImageView.setImageResource(  getChatIconRes(chatHeader.chatType)  )
            supertextAvatarImageView.draw(canvas)
        }

        // The builder is changed in place and also returned, so makeShortcutInfoFromChatHeader can
        // chain build() on it.
        if (!bitmap.isRecycled) IconCompat.createWithBitmap(bitmap).also { shortcutBuilder.setIcon(it) }

        return shortcutBuilder
    }
    suspend fun updateAllShortcuts() {
        if (updateInProgress) return
        updateInProgress = true
        try {

        // ShortcutManager only exists from API 25, so older devices use a fixed limit of 5 when
        // asking for headers.
        val maxShortcutCountPerActivity =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                context.getSystemService(ShortcutManager::class.java).maxShortcutCountPerActivity
            } else {
                5
            }

        val chatHeadersForSystemShortcuts = getChatsHeadersForSystemShortcuts(maxShortcutCountPerActivity)

        // Invisible chats are dropped after the limit is applied, so fewer shortcuts than the
        // limit can be published.
        val visibleChats = chatHeadersForSystemShortcuts.mapNotNull { ch ->
            if (ch.isVisibleInList()) ch
            else {
                null
            }
        }

        val shortcutsList = ArrayList<ShortcutInfoCompat>()
        for (chat in visibleChats) {
            val shortcutInfo = makeShortcutInfoFromChatHeader(chat)
            if (shortcutInfo != null) shortcutsList.add(shortcutInfo)
        }

        // distinct keeps the first of any entries that compare equal. The existing dynamic
        // shortcuts are removed first, so chats that left the list lose their shortcut.
        val removeDuplicates = shortcutsList.distinct().toMutableList()
        ShortcutManagerCompat.removeAllDynamicShortcuts(context)

        // Drop shortcuts excluded from the launcher surface
        if (Build.VERSION.SDK_INT <= 32) {
            // The filter works on a copy because removing from removeDuplicates while iterating
            // over it would throw ConcurrentModificationException.
            val newRemoveImtensFromUiCausedByBug = ArrayList(removeDuplicates)
            removeDuplicates.forEach {
                if (it.isExcludedFromSurfaces(ShortcutInfoCompat.SURFACE_LAUNCHER)) {
                    newRemoveImtensFromUiCausedByBug.remove(it)
                }
            }
            removeDuplicates.clear()
            removeDuplicates.addAll(newRemoveImtensFromUiCausedByBug)
        }

        // Converts icons below API 30, adds through the platform from API 25 and tells the
        // shortcut listeners. It returns false when the app is rate-limited; the update then
        // stops and clears the flag.
        if (!ShortcutManagerCompat.addDynamicShortcuts(context, removeDuplicates)) {
            updateInProgress = false
            return
        }

        } finally {
            updateInProgress = false
        }
    }
    suspend fun updateShortcutForChat(chatId: ChatID){
        if (!ChatID.isValidId(chatId)) {
            return
        }
        // The DAO call's boolean result gates the update: on false nothing is rebuilt or pushed.
        if (! (repositoryLazy.value.database.chatDao()).deleteMessagesByChannel(chatId.value) ) return

        val updatedChatHeader = repositoryLazy.value.getChatHeader(chatId.value)
        // Hidden chats and type 7 chats are not pushed, and the flag is only checked after these
        // lookups.
        if (!updatedChatHeader.isVisibleInList() || updatedChatHeader.chatType == 7) return

        if (updateInProgress) return
        updateInProgress = true
        try {
            val shortcutInfo = makeShortcutInfoFromChatHeader(updatedChatHeader)

            // pushDynamicShortcut adds or updates this single shortcut and leaves the other
            // dynamic shortcuts in place.
            if (shortcutInfo != null) ShortcutManagerCompat.pushDynamicShortcut(context, shortcutInfo)
        } finally {
            updateInProgress = false
        }
    }

    /**
     * Removes the launcher's chat shortcuts, for LogoutModule: they belong to the user who leaves.
     */
    fun clearShortcuts() {
        // Only dynamic shortcuts are removed here, so shortcuts pinned through
        // createChatPinnedShortcut stay on the launcher.
        ShortcutManagerCompat.removeAllDynamicShortcuts(context)
    }
}
