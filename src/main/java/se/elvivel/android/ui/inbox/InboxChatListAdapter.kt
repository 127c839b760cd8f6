package se.elvivel.android.ui.inbox

import android.content.Context
import android.graphics.Typeface
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import java.util.SortedMap
import java.util.regex.PatternSyntaxException
import org.koin.java.KoinJavaComponent
import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.R
import se.elvivel.android.domain.MuteTypeV2
import se.elvivel.android.domain.SupertextTime
import se.elvivel.android.domain.chatheader.ChatHeader
import se.elvivel.android.domain.chatheader.ChatsHeadersList
import se.elvivel.android.domain.message.MessageSendingStatus
import se.elvivel.android.repository.MentionsRepository
import se.elvivel.android.ui.common.image.SupertextAvatarView
import se.elvivel.android.util.extensions.isNotNullOrBlank
import se.elvivel.librarycurrentuser.PhoneNumber

/**
 * Shows the inbox as a single list of chat rows and, while a search filter is active, section
 * header rows. The visible list lives in the differ, and chatHeaders keeps the unfiltered source.
 */
class InboxChatListAdapter(private val context: Context, val inboxAdapterInteractionListener: InboxAdapterInteractionListener): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface InboxAdapterInteractionListener {
        fun onChatClicked(chatHeader: ChatHeader)
    }

    var selectionTracker: SelectionTracker<Long>? = null
    val you = context.getString(R.string.dlr_you).capitalize()
    val membersLabel = context.getString(R.string.convsetting_members)
    /**
     * Loaded once on first use and then shared by every row that shows a mute icon.
     */
    val alwaysDrawable by lazy { AppCompatResources.getDrawable(context, R.drawable.ic_mute) }
    val nightMuteDrawable by lazy { AppCompatResources.getDrawable(context, R.drawable.ic_moon) }

    var filter = ""
    private var chatHeaders: ArrayList<ChatHeader> = ArrayList()

    val differ = AsyncListDiffer(
            this,
            DIFF_CALLBACK)

    private val mentionsRepository: MentionsRepository by KoinJavaComponent.inject(MentionsRepository::class.java)

    /**
     * sortOrder fixes the section order in search results. Each header key sorts directly before
     * its own section, e.g. HEADER_GROUP(2) comes before GROUP(3).
     */
    private enum class SearchOrder(val sortOrder: Int) {
        HEADER_ONE_TO_ONE(0),
        ONE_TO_ONE(1),
        HEADER_GROUP(2),
        GROUP(3),
        HEADER_COMMUNITY(4),
        COMMUNITY(5),
        HEADER_GROUP_USERS(6),
        GROUP_USERS(7)
    }

    init {
        // Item ids come from rowId. Header rows use the fixed ids 0, -2, -4 and -6, so each header
        // keeps the same id across searches.
        setHasStableIds(true)
    }

    /**
     * A non-blank query builds a sectioned search list, and a blank query restores inbox order.
     * notifyDataSetChanged rebinds every row so bold highlights and member lines follow the new
     * filter even for rows the diff treats as unchanged.
     */
    fun applyFilter(query: String, adapterRefreshRunnable: (() -> Unit)?) {
        if(query.isNotBlank()) {
            val filteredResult = chatHeaders.filter {
                if (query.isBlank()) {
                    false
                } else {
                    // A chat matches on its title, on the cleaned digits of a plausible phone
                    // number, or on a member name in a group. The query is trimmed and lowercased
                    // first.
                    it.getTitle(null).orEmpty().lowercase().contains(query.trim().lowercase()) ||
                            (PhoneNumber.isPlausible(it.phoneNumber) && it.phoneNumber!!.cleanPhoneNumber.contains(query.trim().lowercase())) ||
                            it.isGroupOrPair() && it.findUserNames(query.trim().lowercase()).isNotEmpty()
                }
            }.map {
                ChatInboxRow.ChatRow(it)
            }

            val groupedMap: MutableMap<SearchOrder, MutableList<ChatInboxRow>> = mutableMapOf()
            for(item in filteredResult) {
                val chatHeader = (item as ChatInboxRow.ChatRow).chatHeader
                // The first matching rule picks the section. Group-like chats whose title contains
                // the query go under GROUP, and the rest matched only through a member name go
                // under GROUP_USERS.
                val selectedKey = when {
                    chatHeader.isOneToOne -> SearchOrder.ONE_TO_ONE
                    chatHeader.isChatType6() -> SearchOrder.COMMUNITY
                    chatHeader.getTitle(context).orEmpty().contains(query, true) -> SearchOrder.GROUP
                    else -> SearchOrder.GROUP_USERS
                }
                val list = groupedMap.getOrPut(selectedKey) { mutableListOf() }
                list.add(item)
            }

            // Sorting by sortOrder means header keys put in afterwards land just before their
            // sections.
            val order: SortedMap<SearchOrder, List<ChatInboxRow>> = groupedMap.toSortedMap(compareBy { it.sortOrder })

            // A header is added only when its section has rows. With no one-to-one hits, no chats
            // header appears.
            if(order.containsKey(SearchOrder.ONE_TO_ONE)) {
                order[SearchOrder.HEADER_ONE_TO_ONE] = listOf(ChatInboxRow.HeaderTextRow(context.getString(R.string.chats), 0))
            }
            if(order.containsKey(SearchOrder.GROUP)) {
                order[SearchOrder.HEADER_GROUP] = listOf(ChatInboxRow.HeaderTextRow(context.getString(R.string.groups), -2))
            }
            if(order.containsKey(SearchOrder.COMMUNITY)) {
                order[SearchOrder.HEADER_COMMUNITY] = listOf(ChatInboxRow.HeaderTextRow(context.getString(R.string.communities), -4))
            }
            if(order.containsKey(SearchOrder.GROUP_USERS)) {
                order[SearchOrder.HEADER_GROUP_USERS] = listOf(ChatInboxRow.HeaderTextRow(context.getString(R.string.users_in_groups), -6))
            }

            // Add items and header, finally add the data to our RecyclerView
            val finalSearchList = mutableListOf<ChatInboxRow>()
            // Sections are laid out one after another in key order, each header followed by its
            // rows.
            for(item in order) {
                finalSearchList.addAll(item.value)
            }
            differ.submitList(finalSearchList) {
                adapterRefreshRunnable?.invoke()
                notifyDataSetChanged()
            }
        } else {
            differ.submitList(chatHeaders.filter { it.isVisibleInList() }.map {
                ChatInboxRow.ChatRow(it)
            }) {
                adapterRefreshRunnable?.invoke()
                notifyDataSetChanged()
            }
        }
        this.filter = query
    }

    /**
     * The cast holds only while every selected key belongs to a chat row, never to a header id.
     */
    fun getSelectedChatHeaders(keys: LinkedHashSet<Long>): ArrayList<ChatHeader> =
            differ.currentList.filter { keys.contains(it.rowId) }.map { (it as ChatInboxRow.ChatRow).chatHeader }.toCollection(ArrayList())

    /**
     * Shows the new list unfiltered first. If a filter is active, the search is run again at once,
     * so the search results replace it.
     */
    fun replaceChatHeaders(list: ChatsHeadersList, adapterRefreshRunnable: (() -> Unit)?) {
        this.chatHeaders = list
        differ.submitList(list.map { ChatInboxRow.ChatRow(it) }) { adapterRefreshRunnable?.invoke() }

        if(filter.isNotBlank()) {
            applyFilter(filter, null)
        }
    }

    override fun getItemCount(): Int = differ.currentList.size

    /**
     * Also serves as the selection key, through ChatItemDetails.
     */
    override fun getItemId(position: Int): Long = differ.currentList[position].rowId

    override fun getItemViewType(position: Int): Int {
        val item = differ.currentList[position]
        // The ordinal maps back to a RowType in onCreateViewHolder, so both sides must cover the
        // same values.
        return item.type.ordinal
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val chatInboxRow = differ.currentList[position]
        when(chatInboxRow) {
            is ChatInboxRow.ChatRow -> {
                val holder = viewHolder as ChatViewHolder
                with(holder) {
                    val chat = chatInboxRow.chatHeader

                    val isGroupOrPair = chat.isGroupOrPair()
                    val users = chat.users
                    val chatType = chat.chatType

                    var iconDrawable: Int? = null

                    // Only the first matching case sets the icon. A direct contact or favourite
                    // user in a group wins over every chat-type icon, and no match leaves the icon
                    // hidden.
                    when {
                        isGroupOrPair && users.favoriteUsers.isNotEmpty() || chat.hasDirectContact() -> {
                            iconDrawable = R.drawable.ic_conversation_direct_contact
                        }
                        chatType == 5 -> {
                            iconDrawable = R.drawable.ic_con_privacy_settings
                        }
                        chatType == 2 -> {
                            iconDrawable = R.drawable.ic_con_shield
                        }
                        chat.isChatType6() -> {
                            iconDrawable = R.drawable.ic_con_communities
                        }
                        chat.isGroupOrPair() -> {
                            iconDrawable = R.drawable.ic_con_group
                        }
                        chat.isOneToOne -> {
                            iconDrawable = if(users.findFirstOtherUser()?.hasAiPersona == true) {
                                R.drawable.ic_con_ai
                            } else {
                                R.drawable.ic_con_profile
                            }
                        }
                    }

                    // Official badge for type-20 chats, type 10, and communities.
                    if(chat.isChatType20() || chatType == 10 || chat.isCommunity) {
                        officialBadge.visibility = View.VISIBLE
                    } else {
                        officialBadge.visibility = View.GONE
                    }

                    // Holders are recycled, so every view property must be set on each bind, or a
                    // previous chat's state stays visible.
                    titleIcon.visibility = if (iconDrawable != null) View.VISIBLE else View.GONE
                    if(iconDrawable != null) {
                        titleIcon.setImageResource(iconDrawable)
                    }

                    val muteTypeV2 = chat.muteTypeV2
                    // When muteTypeV2 is not supported, the older integer muteType applies: 1 is
                    // night mute, 2 is always muted, and anything else is not muted.
                    if(muteTypeV2.isSupported()) {
                        when(muteTypeV2) {
                            MuteTypeV2.MODE_NONE -> {
                                muteView.setImageBitmap(null)
                            }
                            MuteTypeV2.MODE_NIGHT -> {
                                muteView.setImageDrawable(nightMuteDrawable)
                            }
                            else -> {
                                muteView.setImageDrawable(alwaysDrawable)
                            }
                        }
                    } else {
                        val muteType = chat.muteType
                        when(muteType) {
                            1 -> {
                                muteView.setImageDrawable(nightMuteDrawable)
                            }
                            2 -> {
                                muteView.setImageDrawable(alwaysDrawable)
                            }
                            else -> {
                                muteView.setImageBitmap(null)
                            }
                        }
                    }

                    avatar.loadInboxAvatar(chat)
                    var formattedText: Spanned
                    val messagePreviewText = chat.messagePreviewText
                    // Preview priority: a heads-up preview text, then the last message of a read
                    // chat, then a not-downloaded placeholder. Later steps may still replace it,
                    // and the last assignment wins.
                    if(messagePreviewText.isNotNullOrBlank()) {
                        val previewText: CharSequence = mentionsRepository.buildMentionsEditable(messagePreviewText!!, chat.users)
                                ?: messagePreviewText
                        val spannableHeadsUpText = Html.fromHtml("<i><b><font color='" + context.resources.getColor(R.color.supertext_text_disabled) + "'>" + context.getString(R.string.inbox_messages_heads_up) + ":</font></b></i>")
                        formattedText = spannableHeadsUpText.concatSpanned(SpannableString.valueOf(previewText))
                    } else if (chat.isRead) {
                        val isConversationWithYourself = chat.isChatType20()
                        val message = chat.lastMessage
                        val displayText = message?.buildDisplayText(context, chat.users, isConversationWithYourself)
                                ?: SpannableString.valueOf("")
                        formattedText = displayText
                        // Event attachments get no sender prefix. Other senders are named only in
                        // chats that are not one-to-one, community or type 20, and only when the
                        // name is at most 25 characters.
                        if (message != null && !message.hasEventAttachment()) {
                            val sender = chat.sender
                            if (sender != null) {
                                if (sender.isSelf) {
                                    val preText = Html.fromHtml("<font color='" + context.resources.getColor(R.color.supertext_icon_text_disabled) + "'><i>" + you + ":</i></font> ")
                                    formattedText = preText.concatSpanned(SpannableString.valueOf(displayText))
                                } else if (!chat.isChatType6() && !chat.isOneToOne && !chat.isChatType20() && sender.getDisplayName().length <= 25) {
                                    val spannableHeadsUpText = Html.fromHtml("<font color='" + context.resources.getColor(R.color.supertext_icon_text_disabled) + "'><i>" + sender.getDisplayName() + ":</i></font> ")
                                    formattedText = spannableHeadsUpText.concatSpanned(SpannableString.valueOf(displayText))
                                }
                            }
                        }
                        // A sending or failed status replaces the whole preview, including any
                        // sender prefix.
                        when (chat.sendingStatus) {
                            MessageSendingStatus.Sending -> {
                                formattedText = Html.fromHtml("<i>" + context.getString(R.string.sending_message) + "</i>")
                            }
                            MessageSendingStatus.NotSent -> {
                                formattedText = Html.fromHtml("<i>" + context.getString(R.string.message_not_sent) + "</i>")
                            }
                            else -> {}
                        }
                        textView.setTextColor(context.resources.getColor(R.color.supertext_text_body))
                    } else {
                        val resource = if (chat.isChatType6()) R.string.community_disabled_text else R.string.conversation_not_downloaded
                        formattedText = Html.fromHtml("<i><b>" + context.getString(resource) + "</b></i>")
                        textView.setTextColor(context.resources.getColor(R.color.supertext_text_disabled))
                    }

                    // Pending invitations, pinned chats, bots/contact chats and blocked chats are
                    // drawn at 0.3 alpha. Alpha is set in every branch because holders are reused.
                    if (chat.hasDirectContact()) {
                        val msg = context.getString(R.string.waiting_invitation)
                        formattedText = Html.fromHtml("<font color='" + context.resources.getColor(R.color.supertext_hint_disabled) + "'><i>$msg</i></font>")
                        parentLayout.alpha = 0.3f
                    } else if (!chat.isBotOrContactChat && !chat.isBlocked) {
                        if (chat.isPinned) {
                            parentLayout.alpha = 0.3f
                        } else {
                            parentLayout.alpha = 1.0f
                        }
                    } else {
                        val msg = context.getString(if (chat.isBlocked) R.string.user_blocked else R.string.inbox_bot_chat)
                        formattedText = Html.fromHtml("<font color='" + context.resources.getColor(R.color.supertext_icon_text_disabled) + "'><i>$msg</i></font>")
                        parentLayout.alpha = 0.3f
                    }

                    // While searching a group, list the members whose names match the filter
                    if (filter.isNotBlank() && chat.isGroupOrPair()) {
                        var filterUsersString = ""
                        val foundUsers = chat.findUserNames(filter)
                        if(foundUsers.isNotEmpty()) {
                            val sb = StringBuilder()
                            for(foundUsername in foundUsers) {
                                if(foundUsername.contains(filter.trim(), true)) {
                                    // Escaping the filter makes regex characters match literally.
                                    // Case-insensitive wrapping bolds every hit, e.g. filter "an"
                                    // turns "Anna" into "<b>An</b>na".
                                    sb.append(Regex("(?i)(" + Regex.escape(filter) + ")").replace(foundUsername, "<b>\$1</b>"))
                                    sb.append(", ")
                                }
                            }
                            filterUsersString = if(sb.isNotEmpty()) {
                                // Drops the trailing ", ", e.g. "A, B, " becomes "A, B".
                                sb.substring(0, sb.length - 2)
                            } else {
                                ""
                            }
                        }
                        // When a member matches, the preview is replaced with the members line.
                        if (!TextUtils.isEmpty(filterUsersString)) {
                            formattedText = Html.fromHtml("<font color='" + context.resources.getColor(R.color.supertext_icon_text_disabled) + "'>" + membersLabel + ": " + filterUsersString + "</font>")
                        }
                    }
                    textView.setText(formattedText, TextView.BufferType.SPANNABLE)

                    // chatId.id equals the row's rowId, which is the key the tracker holds.
                    val backgroundId = if(selectionTracker?.isSelected(chat.chatId.value) == true) {
                        R.drawable.selected_chat_list_item_background
                    } else {
                        R.drawable.chat_list_item_background
                    }
                    itemView.setBackgroundResource(backgroundId)

                    if(filter.isNotBlank()) {
                        val title = if (filter.isBlank()) {
                            chat.getTitle(null)
                        } else {
                            try {
                                // On a pattern error the plain title is shown instead.
                                Regex("(?i)(" + Regex.escape(filter) + ")").replace(chat.getTitle(null).orEmpty(), "<b>\$1</b>")
                            } catch (exception: PatternSyntaxException) {
                                exception.printStackTrace()
                                chat.getTitle(null)
                            }
                        }
                        nameView.text = Html.fromHtml(title.orEmpty())
                    }else {
                        nameView.text = chat.getTitle(context)
                    }

                    val time = chat.displayTime
                    val hasTime = time != SupertextTime.NO_TIME
                    val updateText = time?.formatDayLabel(context)
                    timeView.text = updateText
                    // INVISIBLE, not GONE, keeps the time's space in the layout when there is no
                    // time.
                    timeView.visibility = if (hasTime) View.VISIBLE else View.INVISIBLE

                    val hasSortOrder = chat.hasSortOrder()

                    pinnedView.setVisibleOrGone(hasSortOrder)

                    val blocked = chat.isBlocked
                    blockedIcon.setVisibleOrGone(blocked)

                    val isBlocked = chat.isBlocked

                    val unread = chat.unreadCount
                    // A positive count shows the number. -100 shows a blank counter in bold, an
                    // unread mark with no number. Blocked chats never show a counter or bold text.
                    if (!isBlocked && unread > 0) {
                        val readText = unread.toString()
                        counterView.text = readText
                        counterView.visibility = View.VISIBLE
                        nameView.typeface = Typeface.DEFAULT_BOLD
                        textView.typeface = Typeface.DEFAULT_BOLD

                    } else if (!chat.isBlocked && unread == -100L) {
                        counterView.text = " "
                        counterView.visibility = View.VISIBLE
                        counterView.visibility = View.VISIBLE
                        nameView.typeface = Typeface.DEFAULT_BOLD
                        textView.typeface = Typeface.DEFAULT_BOLD
                    } else {
                        counterView.text = null
                        counterView.visibility = View.INVISIBLE
                        counterView.visibility = View.INVISIBLE
                        nameView.typeface = Typeface.DEFAULT
                        textView.typeface = Typeface.DEFAULT
                    }
                }
            }
            is ChatInboxRow.HeaderTextRow -> {
                val holder = viewHolder as HeaderViewHolder
                with(holder) {
                    textView.text = chatInboxRow.text
                }
            }
        }
    }

    /**
     * viewType is the RowType ordinal produced by getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when(RowType.values()[viewType]) {
        RowType.TYPE_CHAT -> {
            val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.chat_row_inbox, parent, false)
            ChatViewHolder(inflatedView)
        }
        RowType.TYPE_HEADER -> {
            val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.item_search_header, parent, false)
            HeaderViewHolder(inflatedView)
        }
    }

    var selectionAllowed = true

    val selectionPredicate: SelectionTracker.SelectionPredicate<Long>
        get() = AdapterSelectionPredicate(this)

    enum class RowType {
        TYPE_CHAT,
        TYPE_HEADER
    }

    /**
     * Data-class subclasses generate equals and hashCode over their own properties, and those
     * replace these.
     */
    abstract class ChatInboxRow(val rowId: Long, val type: RowType) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            return true
        }

        override fun hashCode(): Int {
            return javaClass.hashCode()
        }
        data class HeaderTextRow(val text: String, val id: Int): ChatInboxRow(id.toLong(), RowType.TYPE_HEADER)
        data class ChatRow(val chatHeader: ChatHeader): ChatInboxRow(chatHeader.chatId.value, RowType.TYPE_CHAT)
    }

    inner class HeaderViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val textView: TextView = view.findViewById(R.id.header_text_view)
    }

    inner class ChatViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val parentLayout: ConstraintLayout = view.findViewById(R.id.parent_layout)
        val nameView: TextView = view.findViewById(R.id.conversation_name)
        val textView: TextView = view.findViewById(R.id.conversation_text)
        val timeView: TextView = view.findViewById(R.id.time_update)
        val counterView: TextView = view.findViewById(R.id.counter_update)
        val avatar: SupertextAvatarView = view.findViewById(R.id.avatar)
        val pinnedView: ImageView = view.findViewById(R.id.pinned_image_view)
        val blockedIcon: ImageView = view.findViewById(R.id.icon_blocked)
        val officialBadge: ImageView = view.findViewById(R.id.official_badge)
        val titleIcon: ImageView = view.findViewById(R.id.title_icon)
        val muteView: ImageView = view.findViewById(R.id.mute_image_view)

        init {
            // The row is looked up at click time through adapterPosition, because the list may
            // have changed since the bind. A row no longer bound (NO_POSITION) ignores the click.
            view.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                inboxAdapterInteractionListener.onChatClicked(
                    (differ.currentList[adapterPosition] as ChatInboxRow.ChatRow).chatHeader
                )
            }
        }
    }

    companion object {
        val DIFF_CALLBACK: DiffUtil.ItemCallback<ChatInboxRow> = object : DiffUtil.ItemCallback<ChatInboxRow>() {
            // Items count as the same only when the rows are equal as data classes, so a changed
            // ChatHeader counts as a different item.
            override fun areItemsTheSame(
                    oldChatHeader: ChatInboxRow, newChatHeader: ChatInboxRow): Boolean {
                return oldChatHeader == newChatHeader
            }

            override fun areContentsTheSame(
                    oldChatInboxRow: ChatInboxRow, newChatInboxRow: ChatInboxRow): Boolean {
                // Contents compare only rowId.
                return oldChatInboxRow.rowId == newChatInboxRow.rowId
            }
        }
    }

}
