/*
 * RecyclerView adapter that turns message-and-chat pairs into chat bubble rows and shows them
 * through an AsyncListDiffer. Callers must set adapterSettings before submitting, because row
 * building and grouping read it. Each submit rebuilds every row from the stored messages,
 * optionally keeps only rows matching a query, then recomputes grouping flags. One sample row per
 * view type is kept so onCreateViewHolder can build holders, and an attached SelectionTracker,
 * keyed by row identifier, supplies selection state at bind time.
 */
package se.elvivel.android.ui.favorite

import android.content.Context
import android.util.SparseArray
import android.view.ViewGroup
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import se.elvivel.android.domain.attachments.AttachmentFile
import se.elvivel.android.domain.attachments.AudioAttachment
import se.elvivel.android.domain.attachments.LinkAttachment
import se.elvivel.android.repository.Repository
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRow
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowChatBubble
import se.elvivel.android.ui.chatview.messageslist.adapter.OnRowActionListener
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.RowMessageViewHolderBase

class MessageListAdapter(
    private val onRowActionListener: OnRowActionListener,
    private val context: Context,
) : RecyclerView.Adapter<RowMessageViewHolderBase>() {

    /**
     * Set before any submit; reading it uninitialised throws UninitializedPropertyAccessException.
     */
    lateinit var adapterSettings: AdapterSettings

    data class AdapterSettings(
        val showMessageReminderInfo: Boolean,
        val showGroupNames: Boolean,
        val forceReceivedLayout: Boolean,
        val showSenderInfo: Boolean,
        val showPinnedBy: Boolean,
        val showMessageDate: Boolean
    )

    var selectionTracker: SelectionTracker<Long>? = null

    /**
     * Maps a row type code to the first row seen of that type; entries are only added, never
     * replaced or removed.
     */
    private val bubbleCache = SparseArray<MessageRow<out RowMessageViewHolderBase>>()

    /**
     * Computes diffs off the main thread; its currentList feeds counts, ids, view types and
     * binding.
     */
    val differ = AsyncListDiffer(this, DIFF_CALLBACK)

    val searchQuery = ""

    val selectionEnabled = true

    fun selectionPredicate() = MessageListAdapterSelectionPredicate(this)

    /**
     * Unfiltered source list; every filter pass rebuilds rows from it, so clearing the query
     * restores all messages.
     */
    var messages: List<Repository.MessageAndChatData> = ArrayList()

    init {
        // Item ids come from row identifiers through getItemId, so a row must keep the same
        // identifier across submissions.
        setHasStableIds(true)
    }

    /** Shows a new message list with these settings; the search filter is not applied here. */
    fun submitNewMessages(messages: List<Repository.MessageAndChatData>, settings: AdapterSettings) {
        this.messages = messages
        adapterSettings = settings
        differ.submitList(updateRowGroupings(createBubbleRows(messages)), null)
    }

    fun filterMessages(query: String, commitCallback: (() -> Unit)?) {
        // A blank query, such as an empty or all-space string, shows every row; in both branches
        // the callback runs after the diffed list is committed.
        if (query.isBlank()) {
            differ.submitList(
                updateRowGroupings(createBubbleRows(messages)),
                Runnable {
                    commitCallback?.invoke()
                }
            )
        } else {
            differ.submitList(
                updateRowGroupings(
                    createBubbleRows(messages).filter {
                        matchesQuery(it, query)
                    }
                ),
                Runnable {
                    commitCallback?.invoke()
                }
            )
        }
    }

    private fun matchesQuery(
        row: MessageRow<out RowMessageViewHolderBase>,
        query: String
    ): Boolean {
        // Rows without a message never match.
        val message = row.message ?: return false

        if (message.text?.contains(query, ignoreCase = true) == true) {
            return true
        }

        // Without a text match, only link description or title, file name, or audio artist, genre,
        // album or title are searched; other attachment types never match.
        return when (val attachment = message.attachment) {
            is LinkAttachment -> {
                val linkMessage = message.asLink()
                linkMessage.getDescription()?.contains(query, ignoreCase = true) == true ||
                        linkMessage.getTitle()?.contains(query, ignoreCase = true) == true
            }

            is AttachmentFile -> attachment.file?.definedFileName?.contains(query, ignoreCase = true) == true
            is AudioAttachment -> {
                // Audio with no server data has no searchable fields.
                val track = message.asAudio().serverData ?: return false
                listOf(track.artist, track.genre, track.album, track.title)
                    .any { it?.contains(query, ignoreCase = true) == true }
            }

            else -> false
        }
    }


    /**
     * Returns the rows in the same order; grouping flags are set only when showPinnedBy is on,
     * otherwise rows pass through unchanged. getOrNull gives null before the first and after the
     * last row.
     */
    fun updateRowGroupings(messageRows: List<MessageRow<out RowMessageViewHolderBase>>): ArrayList<MessageRow<out RowMessageViewHolderBase>> {
        val result = ArrayList<MessageRow<out RowMessageViewHolderBase>>(messageRows.size)
        messageRows.withIndex().forEach {
            val bubble = messageRows[it.index]
            if (adapterSettings.showPinnedBy) {
                val previousRow = messageRows.getOrNull(it.index - 1)
                val nextRow = messageRows.getOrNull(it.index + 1)
                bubble.isEdited = bubble.isNewDay(previousRow?.message, true)
                // Rows that continue a neighbouring row are visually grouped together
                val rowsAreContinuation =
                    bubble.isContinuationOf(previousRow?.message) || bubble.isContinuationOf(nextRow?.message)
                bubble.timeDifference(previousRow?.message)
                // Example: if row 1 of three continues row 0 but not row 2, it gets isFirstInGroup
                // true and isVisible false.
                bubble.isFirstInGroup = rowsAreContinuation
                bubble.isVisible = !bubble.isContinuationOf(previousRow?.message)
            }
            result.add(bubble)
        }
        return result
    }

    fun getRow(position: Int) = differ.currentList[position]

    /**
     * Result follows currentList order, not the order of ids; ids with no row are skipped, and a
     * matching row with null chat or message throws.
     */
    fun getChatDataForIds(ids: LinkedHashSet<Long>): ArrayList<Repository.MessageChatCommunityData> =
        ArrayList(
            differ.currentList
                .filter { ids.contains(it.identifier) }
                .map {
                    Repository.MessageChatCommunityData(
                        it.chat!!,
                        it.message!!,
                        null
                    )
                }
        )

    /**
     * Builds one bubble per message in input order using the current adapterSettings, and records
     * a sample per row type in bubbleCache.
     */
    fun createBubbleRows(messages: List<Repository.MessageAndChatData>): ArrayList<MessageRow<out RowMessageViewHolderBase>> {
        return messages
            .map {
                val chat = it.chat
                MessageRowChatBubble.create(
                    context,
                    chat,
                    it.message,
                    onRowActionListener,
                    adapterSettings.forceReceivedLayout
                ).apply {
                    // Flags are copied from settings as paired here; isSelected is always the
                    // opposite of showSenderInfo.
                    isVisible = adapterSettings.showSenderInfo
                    isSelected = !adapterSettings.showSenderInfo
                    isPinned = adapterSettings.showGroupNames
                    isHeaderShown = adapterSettings.showMessageReminderInfo
                    isEditable = adapterSettings.showMessageDate
                }
            }
            .mapIndexed { index: Int, bubble: MessageRow<out RowMessageViewHolderBase> ->
                // Keep one row per view type to create view holders from
                if (bubbleCache[bubble.messageRowType.rowTypeCode] == null) {
                    bubbleCache.put(bubble.messageRowType.rowTypeCode, bubble)
                }
                bubble
            }.toCollection(ArrayList())
    }

    override fun getItemCount(): Int = differ.currentList.size

    override fun getItemId(position: Int) = getRow(position).identifier

    override fun getItemViewType(position: Int) = getRow(position).messageRowType.rowTypeCode

    override fun onBindViewHolder(holder: RowMessageViewHolderBase, position: Int) {
        val currentRow = getRow(position)
        // Without a tracker, rows bind as unselected with no active selection.
        // Rows are cached by view type, so the holder is the one this row created.
        @Suppress("UNCHECKED_CAST")
        (currentRow as MessageRow<RowMessageViewHolderBase>).bind(
            holder,
            selectionTracker?.isSelected(currentRow.identifier) ?: false,
            selectionTracker?.hasSelection() ?: false
        )
    }

    /**
     * The cached sample for this type builds the holder; every type in currentList was cached when
     * its rows were created, so the lookup finds it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        bubbleCache[viewType]!!.createViewHolder(parent as RecyclerView)

    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<MessageRow<out RowMessageViewHolderBase>>() {
            override fun areItemsTheSame(
                oldMessageRow: MessageRow<out RowMessageViewHolderBase>,
                newMessageRow: MessageRow<out RowMessageViewHolderBase>
            ): Boolean = oldMessageRow.identifier == newMessageRow.identifier

            // Content equality relies on MessageRow's equals; rows with the same identifier that
            // compare unequal are rebound.
            override fun areContentsTheSame(
                oldMessageRow: MessageRow<out RowMessageViewHolderBase>,
                newMessageRow: MessageRow<out RowMessageViewHolderBase>
            ): Boolean = oldMessageRow == newMessageRow
        }
    }
}
