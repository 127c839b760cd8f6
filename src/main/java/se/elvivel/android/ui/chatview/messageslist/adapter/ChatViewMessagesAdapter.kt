/*
 * Feeds a chat's messages into a RecyclerView by turning them into MessageRow objects, each of
 * which supplies its own view type code, stable id, view holder and binding. buildRows turns a
 * Repository.ChatViewData into a sorted list of rows, adding time headers, grouped media rows, an
 * unread separator and optional header and footer rows. Every adapter callback reads only
 * differ.currentList, so rows reach the screen once a list is submitted to differ. registerRow
 * keeps one row per type code so that onCreateViewHolder can ask it to build holders. Row
 * identifiers serve both as RecyclerView stable ids and as SelectionTracker keys.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter

import android.content.Context
import android.util.SparseArray
import android.view.ViewGroup
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.ListPreloader
import com.bumptech.glide.RequestBuilder
import org.koin.java.KoinJavaComponent
import se.elvivel.android.db.entity.join.ChannelMemberCommunityDbJoin
import se.elvivel.android.domain.attachments.ImageAttachment
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageSendingStatus
import se.elvivel.android.repository.Repository
import se.elvivel.android.ui.chatview.MediaGrouperController
import se.elvivel.android.ui.chatview.NewCompetitorHeaderController
import se.elvivel.android.ui.chatview.NewGroupHeaderController
import se.elvivel.android.ui.chatview.NewMessagesSeparatorController
import se.elvivel.android.ui.chatview.PendingUsersHeaderController
import se.elvivel.android.ui.chatview.messageslist.ChatViewMessagesRowOrderComparator
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleHeaderNewCompetitor
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleHeaderNewGroup
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleIncentiveSendMessage
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubblePendingUsers
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleSmsFooter
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleTimeHeader
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleUnreadMessagesSeparator
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.RowMessageViewHolderBase
import se.elvivel.android.util.extensions.isNotNullOrBlank

class ChatViewMessagesAdapter(
    private val onRowActionListener: OnRowActionListener,
    private val context: Context
) : RecyclerView.Adapter<RowMessageViewHolderBase>(),
    ListPreloader.PreloadModelProvider<String>,
    ListPreloader.PreloadSizeProvider<String>  {

    /**
     * Must be set before buildRows or getSelectedMessageData runs, since both dereference it with
     * !!.
     */
    var chat: Chat? = null
    /**
     * Passed unchanged into each selected message's data and used by buildRows to decide on the
     * competitor header.
     */
    var channelMember: ChannelMemberCommunityDbJoin? = null
    /**
     * Must be assigned before the first bind, because onBindViewHolder reads it for every row.
     */
    lateinit var selectionTracker: SelectionTracker<Long>
    /**
     * When false, SelectionPredicate refuses both selecting and deselecting.
     */
    var selectable: Boolean = true
    /** False while a row is being swiped to reply; the selection does not change meanwhile. */
    var isSwipeEnabled: Boolean = true
    /**
     * Enables the quoted-message row and the pending users, new group and competitor header rows
     * in buildRows.
     */
    var showHeaders: Boolean = false
    /**
     * Adds a single SMS footer row at the end of buildRows when true.
     */
    var showSmsFooter: Boolean = false
    /**
     * Koin resolves this only on the first access of value; the controller keeps the unread
     * separator and its shown flag between buildRows calls.
     */
    val separatorController: Lazy<NewMessagesSeparatorController> =
        KoinJavaComponent.inject(NewMessagesSeparatorController::class.java)
    private val pendingUsersController: Lazy<PendingUsersHeaderController> =
        KoinJavaComponent.inject(PendingUsersHeaderController::class.java)
    private val newGroupController: Lazy<NewGroupHeaderController> =
        KoinJavaComponent.inject(NewGroupHeaderController::class.java)
    private val newCompetitorController: Lazy<NewCompetitorHeaderController> =
        KoinJavaComponent.inject(NewCompetitorHeaderController::class.java)
    /**
     * Its receivedRow and sentRow collect media messages across iterations of buildRows until they
     * are flushed into one grouped row.
     */
    private val mediaGrouperController: Lazy<MediaGrouperController> =
        KoinJavaComponent.inject(MediaGrouperController::class.java)

    /**
     * Maps a row type code to the first row registered with that code; onCreateViewHolder uses
     * that row to create holders for the whole type.
     */
    private val rowsByType = SparseArray<MessageRow<*>>()

    companion object {
        // Used by differ to match rows by identifier and to compare their contents with MessageRow
        // equality when computing list updates.
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<MessageRow<*>>() {

            // Detect whether the `oldMessageRow` and the `newMessageRow` represent
            // the same MessageRow object.
            override fun areItemsTheSame(
                oldMessageRow: MessageRow<*>,
                newMessageRow: MessageRow<*>
            ): Boolean {
                return oldMessageRow.identifier == newMessageRow.identifier
            }

            // Check whether the data is the same
            override fun areContentsTheSame(
                oldMessageRow: MessageRow<*>,
                newMessageRow: MessageRow<*>
            ): Boolean {
                return oldMessageRow == newMessageRow
            }
        }
    }

    /**
     * AsyncListDiffer computes the diff off the main thread and then notifies this adapter, so
     * currentList is the only list every other method reads.
     */
    val differ = AsyncListDiffer(this, DIFF_CALLBACK)

    init {
        val pendingList = mutableListOf<MessageRow<*>>()
        // Stable ids come from each row's identifier, so identifiers must be unique within a list.
        setHasStableIds(true)
    }

    /**
     * Linear scan that matches a row's identifier against the message's local id, returning -1
     * when no row carries it.
     */
    fun indexOfMessage(message: Message): Int {
        differ.currentList.forEachIndexed { index, messageRow ->
            if (messageRow.identifier == message.messageIds.id) {
                return index
            }
        }
        return -1
    }

    /**
     * Always returns the same lazily injected controller, so its grouping state is shared by all
     * calls.
     */
    fun getMediaGrouper() = mediaGrouperController.value

    class SelectionPredicate(private val adapter: ChatViewMessagesAdapter) :
        SelectionTracker.SelectionPredicate<Long>() {

        override fun canSelectMultiple(): Boolean = true

        override fun canSetStateAtPosition(position: Int, nextState: Boolean): Boolean =
            canSetStateForKey(adapter.getItemId(position), nextState)

        /**
         * A false isSwipeEnabled blocks every change. Rows with type codes 0 through 8 can never
         * be selected, which covers the codes this adapter gives time headers (2), the SMS footer
         * (5) and the unread separator (6). Other rows are selectable only if their message is not
         * Sending, they show no timestamp, and selectable is true. A key with no matching row, and
         * any deselection, fall back to selectable alone.
         */
        override fun canSetStateForKey(key: Long, nextState: Boolean): Boolean {
            if (!adapter.isSwipeEnabled) return false
            return if (nextState) {
                val row = adapter.differ.currentList.find {
                    it.identifier == key
                }
                row?.let {
                    when(it.rowType.rowTypeCode) {
                        0, 3, 4, 5, 2, 6, 1, 7, 8 -> false
                        else -> {
                            it.message?.sendingStatus != MessageSendingStatus.Sending
                                    && !it.showTimestamp
                                    && adapter.selectable
                        }
                    }
                } ?: adapter.selectable
            } else {
                adapter.selectable
            }
        }
    }

    fun getRow(position: Int) : MessageRow<*> {
        return differ.currentList[position]
    }

    /**
     * Walks differ.currentList rather than selectedIds, so the result follows list order. Special
     * rows contribute all their grouped messages, and other rows their single message, which must
     * be non-null.
     */
    fun getSelectedMessageData(selectedIds: LinkedHashSet<Long>): ArrayList<Repository.MessageChatCommunityData> {
        val messages = mutableListOf<Message>()
        differ.currentList.forEach {
            if (selectedIds.contains(it.identifier)) {
                if (it.isSpecialRow) {
                    messages.addAll(it.messages.messages)
                } else {
                    messages.add(it.message!!)
                }
            }
        }
        return ArrayList(messages.map {
            Repository.MessageChatCommunityData(chat!!, it, channelMember)
        })
    }

    /** The messages of the selected rows, in list order (see getSelectedMessageData). */
    fun toMessages(selectedIds: List<Long>): List<Message> =
        getSelectedMessageData(LinkedHashSet(selectedIds)).map { it.message }

    fun getMessagesForKeys(selectedIds: Set<Long>): List<Message> = toMessages(selectedIds.toList())

    /**
     * Iterates the messages in time order, and for each one may add a time header and then either
     * a single bubble row or the flushed media group. Rows from the media grouper, the unread
     * separator, the incentive row, the quoted message, the headers and the SMS footer are then
     * added, and the whole list is sorted with ChatViewMessagesRowOrderComparator. Every row added
     * is also passed to registerRow.
     */
    fun buildRows(data: Repository.ChatViewData): ArrayList<MessageRow<*>> {
        val messages = data.messages
        // sort messages
        messages.sortByTime()
        val list = arrayListOf<MessageRow<*>>()
        messages.messages.forEachIndexed { index, message ->
            val prevMessage = messages.messages.getOrNull(index - 1)
            val currentMessage = message
            val nextMessage = messages.messages.getOrNull(index + 1)
            // When this is true, the grouping condition below is always met, so no message in such
            // a chat enters the media grouper.
            val isGroupOrPrivate = chat!!.isBroadcast || chat!!.isActionTextMessageV3 || chat!!.isOneSignal
            var row = MessageRowChatBubble.create(
                context,
                chat!!,
                currentMessage,
                onRowActionListener,
                isGroupOrPrivate
            )

            // Check for new day message and add extra message row in that case
            if (row.isNewDay(prevMessage, false)) {
                val timeHeaderRow = MessageRowChatBubbleTimeHeader(
                    onRowActionListener,
                    MessageRowType(2),
                    currentMessage,
                    chat!!,
                    context
                )
                registerRow(timeHeaderRow)
                list.add(timeHeaderRow)
            }

            // Any true clause ends grouping at this message. That happens when a pending group
            // already holds 30 messages, this is the last message, the row is a status row, or the
            // next message has another sender or parent, either message lacks image, gif or video,
            // or the gap exceeds 10000 for own messages or 30000 otherwise. For example, an own
            // image followed by another image at a gap of 12000 ends the group here.
            if (
                getMediaGrouper().receivedRow?.messages?.messages?.size ?: 0 >= 30
                || getMediaGrouper().sentRow?.messages?.messages?.size ?: 0 >= 30
                || nextMessage == null
                || row.message == null
                // Check that rows won't be grouped while there is a status view shown.
                || row.isStatusRow
                || (
                    (
                        nextMessage.userId != row.message!!.userId
                        || !(nextMessage.hasImageAttachment() || nextMessage.hasGifAttachment() || nextMessage.hasVideoAttachment())
                        ||
                        !(row.message!!.hasImageAttachment() || row.message!!.hasGifAttachment() || row.message!!.hasVideoAttachment())
                        ||
                        row.timeDifference(nextMessage) > (if (row.message!!.isOwnMessage()) 10000 else 30000)

                        || nextMessage.parentMessage != row.message!!.parentMessage
                    ) || isGroupOrPrivate
                )
            ) {

                // Add image message row if it's not null.
                if (getMediaGrouper().receivedRow != null || getMediaGrouper().sentRow != null) {
                    // The current message already entered the group as the previous iteration's
                    // next message, so the grouped row replaces it and row itself is not added.
                    val imageRow = getMediaGrouper().getGroupedRow(chat!!.isBroadcast)
                    registerRow(imageRow!!)
                    list.add(imageRow)
                    // Clearing resets the shared controller so the next media run starts an empty
                    // group.
                    getMediaGrouper().clear(chat!!.isBroadcast)
                } else {
                    val isContinuation = row.isContinuationOf(prevMessage) || row.isContinuationOf(nextMessage)
                    @Suppress("RedundantNullableReturnType")
                    val timeDiff: Long? = row.timeDifference(prevMessage)
                    // isFirstInGroup is true when the row continues the previous message or the
                    // next one continues it, and isVisible is false only when it continues the
                    // previous message.
                    row.isFirstInGroup = isContinuation
                    row.isVisible = !row.isContinuationOf(prevMessage)
                    registerRow(row)
                    list.add(row)
                }
            } else {
                // Add mediaGrouper message to media grouper.
                getMediaGrouper().let {mediaGrouperController ->
                    if (mediaGrouperController.receivedRow == null && mediaGrouperController.sentRow == null) {
                        // Only an empty grouper receives the current message; afterwards each
                        // iteration adds just the next one, so no message is added twice.
                        mediaGrouperController.addMediaMessage(
                            context,
                            chat!!,
                            currentMessage,
                            onRowActionListener,
                            chat!!.isBroadcast
                        )
                    }
                    mediaGrouperController.addMediaMessage(
                        context,
                        chat!!,
                        nextMessage,
                        onRowActionListener,
                        chat!!.isBroadcast
                    )
                }
            }
        }

        val separator = separatorController.value
        var separatorView: MessageRowChatBubbleUnreadMessagesSeparator? = null
        // The separator position is searched in the rows currently displayed, not in the list
        // being built here.
        val currentRows = differ.currentList
        separator.let {
            // The separator is needed only while the last locally read id differs from the chat's
            // last message id; for example, last read 120 and last message 125 place it after the
            // row with server id 120.
            if (it.lastReadStatus != null
                && it.lastReadStatus!!.lastLocalReadMessageId != it.lastReadStatus!!.chatLastMessageId
                && currentRows.isNotEmpty()) {
                separatorView = it.separatorView
                // A separator built earlier is reused, and isSeparatorShown stops a second one
                // from being created.
                if (separatorView == null && !it.isSeparatorShown) {
                    // Find correct message to show separator after
                    currentRows.forEach { row ->
                        val serverId = row.message?.messageIds?.serverId ?: 0L
                        if (!it.isSeparatorShown && serverId > 0 && serverId == it.lastReadStatus!!.lastLocalReadMessageId && serverId != it.lastReadStatus!!.chatLastMessageId) {
                            // Place view after this message.
                            val timeHeaderRow = MessageRowChatBubbleUnreadMessagesSeparator(
                                onRowActionListener,
                                MessageRowType(6),
                                row.message!!,
                                chat!!,
                                context
                            )
                            it.separatorView = timeHeaderRow
                            it.isSeparatorShown = true
                            // return@forEach only skips to the next row; the isSeparatorShown
                            // check above keeps later rows from matching again.
                            return@forEach
                        }
                    }
                    separatorView = it.separatorView
                }
            }
            separatorView?.let { separatorView ->
                registerRow(separatorView)
                list.add(separatorView)
            }
        }
        // Add incentive message to send message
        chat?.apply {
            // The incentive row appears only for an inactive, unmanageable chat that is not
            // OneSignal, first-time, broadcast, ActionTextMessageV3 or marketing broadcast, and
            // not a private chat with a blocked user.
            if (!isOneSignal
                && !active
                && !canBeManaged
                && !(isPrivate && otherUser!!.isBlocked())
                && !isFirstTimeChat
                && !isBroadcast
                && !isActionTextMessageV3
                && !isBroadcastMarketing
            ) {
                val incentiveView = MessageRowChatBubbleIncentiveSendMessage(context, chat!!)
                registerRow(incentiveView)
                list.add(incentiveView)
            }
        }

        data.quotedMessage?.let {
            if (showHeaders) {
                val row =  MessageRowChatBubble.create(
                        context,
                        chat!!,
                        it,
                        onRowActionListener,
                        true
                    )
                // The quoted message is shown hidden, selected and with a timestamp; the timestamp
                // alone makes SelectionPredicate refuse to select it.
                row.isVisible = false
                row.isSelected = true
                row.showTimestamp = true
                // Rows inserted at index 0 are still reordered by the final sort, which is stable,
                // so this insertion order only breaks ties.
                list.add(0, row)
                registerRow(row)
            }
        }

        if (showHeaders) {
            val pendingUsersController = pendingUsersController.value
            // Check for pending users
            var pendingUsersRow: MessageRowChatBubblePendingUsers? = if (chat!!.users.favoriteUsers.isNotEmpty()
                && !chat!!.hidden) {
                MessageRowChatBubblePendingUsers(
                    context,
                    chat!!.users.favoriteUsers,
                    chat!!,
                    onRowActionListener
                )
            } else {
                null
            }
            pendingUsersRow.let {
                if (it != null) {
                    registerRow(it)
                    list.add(0, it)
                }
            }

            // Check for new group header.
            newGroupController.value.let {
                if (chat!!.isGroupOrPrivate
                    && !chat!!.isFirstTimeChat
                    && !chat!!.isBroadcast
                    && !chat!!.isBroadcastMarketing
                    && chat!!.users.favoriteUsers.isEmpty()
                    && !chat!!.hidden
                ) {
                    val newGroupRow =
                        MessageRowChatBubbleHeaderNewGroup(onRowActionListener, chat!!, context)
                    registerRow(newGroupRow)
                    list.add(0, newGroupRow)
                }
            }


            // Check for competitor.
            newCompetitorController.value.let {
                // Needs both competitor submissions and a channel share link; either being null
                // skips the header.
                if (channelMember?.competitorSubmissions != null
                    && channelMember!!.channel.channelShareLink != null) {
                    val competitorSubmission = channelMember!!.competitorSubmissions!!
                    // The last argument is true when the competitor has a submission for every
                    // stage so far (one submission per stage).
                    val newCompetitorRow = MessageRowChatBubbleHeaderNewCompetitor(onRowActionListener, channelMember!!.channel.channelShareLink!!, competitorSubmission.competition.activeStage == competitorSubmission.submissionsEntities.size)
                    registerRow(newCompetitorRow)
                    list.add(0, newCompetitorRow)
                }
            }
        }

        // Last check for SMS numbers
        if (showSmsFooter) {
            // Add footer to display sms chat user
            val footerRow = MessageRowChatBubbleSmsFooter(MessageRowType(5), null, null)
            registerRow(footerRow)
            list.add(footerRow)
        }


        // sortedWith leaves list untouched and returns a new sorted list, which is copied into an
        // ArrayList for the caller.
        val sortedList = list.sortedWith(ChatViewMessagesRowOrderComparator())
        return ArrayList(sortedList)
    }

    private fun registerRow(row: MessageRow<*>) {
        // The first row for a code wins and later ones are ignored; the map is never cleared, so
        // it also holds rows from earlier buildRows calls.
        val isNotRegistered = rowsByType.get(row.rowType.rowTypeCode) == null
        if (isNotRegistered) {
            rowsByType.put(row.rowType.rowTypeCode, row)
        }
    }

    /**
     * Special rows yield one thumbnail URL per grouped message, and image rows with server data
     * yield one URL. All other rows yield nothing, so Glide never asks for sizes at their
     * positions.
     */
    override fun getPreloadItems(position: Int): MutableList<String> {
        val row = differ.currentList[position]
        val message = row.message
        val isImageRow = message?.hasImageAttachment() ?: false && (message!!.attachment as ImageAttachment).serverData != null
        return if (row.isSpecialRow) {
            row.messages.messages.map {
                it.asThumbnail().getThumbnail()!!.imageUrl
            }.toMutableList()
        } else if (isImageRow) {
            mutableListOf(message!!.asThumbnail().getThumbnail()!!.imageUrl)
        } else {
            ArrayList()
        }
    }

    override fun getPreloadSize(item: String, position: Int, perItemPosition: Int): IntArray {
        // The cast assumes that positions with preload items hold MessageRowChatBubble rows with a
        // non-null message.
        val row = differ.currentList[position] as MessageRowChatBubble<*>
        val message = row.message!!
        // A trimmed text of 40 or more characters counts as real height. The image is large only
        // in chats where isOneSignal is true.
        val isRealHeight = message.text.isNotNullOrBlank()
                && message.getTrimmedText().length >= 40
        val isLargeImage = isRealHeight && row.chatData.isOneSignal
        val size = row.calculateImageSize(
            isLargeImage,
            message.asThumbnail().getThumbnail()?.size
        )
        return intArrayOf(size.width, size.height)
    }

    override fun getPreloadRequestBuilder(url: String): RequestBuilder<*> {
        return Glide.with(context)
            .load(url)
    }

    override fun getItemCount() = differ.currentList.size

    /**
     * The same identifier is the SelectionTracker key, so selection and stable ids stay in step
     * across list updates.
     */
    override fun getItemId(position: Int) = getRow(position).identifier

    override fun getItemViewType(position: Int) = getRow(position).rowType.rowTypeCode

    override fun onBindViewHolder(holder: RowMessageViewHolderBase, position: Int) {
        val row = getRow(position)
        val isSelected = selectionTracker.isSelected(row.identifier)
        @Suppress("UNCHECKED_CAST")
        (row as MessageRow<RowMessageViewHolderBase>).bind(holder, isSelected, selectionTracker.hasSelection())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowMessageViewHolderBase {
        // Every type code in the submitted list must have been registered through buildRows first,
        // or the !! lookup throws.
        return rowsByType[viewType]!!.createViewHolder(parent as RecyclerView)
    }
}
