/*
 * Builds the ordered inbox header list from one array of combined values. Index 0 holds local
 * persistent chat data and index 1 holds chat-and-last-message rows. Index 2 holds silent group
 * rows and is read only on the inbox chats tab. Rows are filtered by tab and filter, then built
 * into ChatHeaders with their local data. Headers that have a sort order are split from the rest
 * before the one emission.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.entity.ChatLocalPersistentDataDbEntity
import se.elvivel.android.db.entity.join.ChatAndLastMessageDbJoin
import se.elvivel.android.db.onesignal.entity.OneSignalChatAndLastMessageDbJoin
import se.elvivel.android.domain.ChatPersistentLocalData
import se.elvivel.android.domain.SupertextTime
import se.elvivel.android.domain.chatheader.ChatHeader
import se.elvivel.android.domain.chatheader.ChatHeaderBuilder
import se.elvivel.android.domain.chatheader.ChatsHeadersList
import se.elvivel.android.domain.chatheader.InboxOrderComparator
import se.elvivel.android.ui.inbox.InboxTab

@Suppress("UNCHECKED_CAST")
class InboxCombineTransform(
    private val tab: InboxTab,
    private val filter: Int,
    private val repository: Repository
) {


    suspend operator fun invoke(
        collector: FlowCollector<ChatsHeadersList>,
        values: Array<Any>
    ) {

        // Keyed by chatId. If a chatId appears twice, the last entry wins, and a chat with no
        // entry gets null local data at the lookup below.
        val chatLocalDataMap: MutableMap<Long, ChatPersistentLocalData?> = mutableMapOf()
        val chatLocalDataList = values[0] as List<ChatLocalPersistentDataDbEntity>

        for (chatData in chatLocalDataList) {
            chatLocalDataMap[chatData.chatId] = ChatPersistentLocalData.fromDbEntity(chatData)
        }

        val headersList = values[1] as List<ChatAndLastMessageDbJoin>
        // Tabs other than the inbox chats tab get null here, so they never add silent group
        // headers.
        val silentGroups = if (tab === InboxTab.INBOX_CHATS) {
            values[2] as List<OneSignalChatAndLastMessageDbJoin>
        } else {
            null
        }

        var chatHeadersList: MutableList<ChatHeader> = ArrayList()

        // Only this reduced list is iterated. The type 6 aggregation below still scans the
        // unfiltered headersList.
        val mutableHeadersList = headersList.filter { it.chat.memberCount != 9 }

        for (headerData in mutableHeadersList) {
            // filter 2 keeps only chats with isHidden == 1 whose member count is neither 0 nor 6
            if (filter == 2) {
                if (headerData.chat.isHidden != 1) {
                    continue
                }
                if (headerData.chat.memberCount == 0 || headerData.chat.memberCount == 6) {
                    continue
                }
            }


            // The communities tab lists only the chats of a community.
            if (tab === InboxTab.INBOX_COMMUNITIES && headerData.community == null) continue

            val chatPersistentLocalData = chatLocalDataMap[headerData.chat.chatId]

            val chatHeaderBuilder = ChatHeaderBuilder(headerData, chatPersistentLocalData, repository.currentUser)

            // type 6 headers take the latest time and the total unread count of all chats sharing their group key
            if (chatHeaderBuilder.chatType == 6) {
                // This list always holds headerData itself, so the maxBy below never sees an empty
                // list.
                val messageListJoins = headersList.filter { it.chat.draftText == headerData.chat.draftText }

                chatHeaderBuilder.displayTime =
                    messageListJoins.map { pinnedJoin ->
                        SupertextTime(pinnedJoin.lastMessage?.message?.timestamp ?: pinnedJoin.chat.supertextTimestamp)

                    }.maxBy { it.millis }


                // Example: three rows share a draftText and have states 1, 0 and 2, so unreadCount
                // becomes 3. displayTime becomes their latest timestamp, where a row with no last
                // message uses supertextTimestamp instead.
                chatHeaderBuilder.unreadCount = headersList.filter { it.chat.draftText == headerData.chat.draftText }
                    .sumOf { pinnedJoin -> pinnedJoin.chat.state.toLong() }

            }
            chatHeadersList.add(ChatHeader(chatHeaderBuilder))
        }

        // Filters 1 and 2 drop pinned headers and bot or contact headers. Any other non-zero
        // filter keeps every header. Only filter 0 appends silent group headers.
        if (filter != 0) {
            if (filter == 1 || filter == 2) {
                chatHeadersList = chatHeadersList.filter { !it.isPinned && !it.isBotOrContactChat }.toMutableList()
            }

        } else {
            silentGroups?.let {
                for (silentGroupData in it) {
                    chatHeadersList.add(ChatHeader(ChatHeaderBuilder(silentGroupData, repository.currentUser)))
                }
            }
        }

        // Headers with a sort order go last, in DescendingChatHeaderComparator order. The rest go
        // first, in InboxOrderComparator order.
        val sortedList = chatHeadersList
            .filter { it.hasSortOrder() }
            .sortedWith(DescendingChatHeaderComparator())

        var headers = if (sortedList.isEmpty()) {
            chatHeadersList.toList()
        } else {
            // contains uses ChatHeader equality, so any header equal to one in sortedList is
            // removed from this part.
            chatHeadersList.filter { !sortedList.contains(it) }
        }

        headers =
            headers.sortedWith(InboxOrderComparator())

        val orderedArray = mutableListOf<ChatHeader>()
        orderedArray.addAll(headers)
        orderedArray.addAll(sortedList)

        // Exactly one list is emitted per call.
        collector.emit(ChatsHeadersList.of(orderedArray))
    }
}
