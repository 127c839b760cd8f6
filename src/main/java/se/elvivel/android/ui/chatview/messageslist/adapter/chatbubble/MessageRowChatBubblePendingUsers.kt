/*
 * Builds a row about users pending in a chat. For a private chat it shows one sentence naming the
 * first pending user and hides every other part. For other chats it shows a header with the chat
 * name, up to previewCount users in a nested RecyclerView fed by UsersListAdapter, a tappable
 * count of the rest, and a line saying who created the chat. Each view one branch hides is set
 * visible again by the other, because holders are recycled across rows.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import se.elvivel.android.R
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.user.User
import se.elvivel.android.ui.chatsettings.UsersListAdapter
import se.elvivel.android.ui.chatsettings.groupsettings.GroupSettingsViewModel
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRow
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowType
import se.elvivel.android.ui.chatview.messageslist.adapter.OnRowActionListener
import se.elvivel.android.ui.chatview.messageslist.adapter.ViewHolderFactory

class MessageRowChatBubblePendingUsers(
    val context: Context,
    private val pendingUsers: List<User>,
    private val groupChat: Chat,
    private val listener: OnRowActionListener
) : MessageRow<MessageRowChatBubblePendingUsers.RowViewHolderPendingUsers>(
    MessageRowType(4), null, groupChat
) {
    /**
     * Maximum number of pending users shown in the preview list; any beyond it are only counted.
     */
    private val previewCount = 3

    /**
     * Returns the constructor's groupChat, the same chat passed to the base constructor.
     */
    override val chat: Chat get() = groupChat

    override val viewHolderFactory: ViewHolderFactory get() =
        ViewHolderFactory { RowViewHolderPendingUsers(it) }

    override val layoutRes get() = R.layout.message_row_chat_bubble_pending_users

    class RowViewHolderPendingUsers(view: View) : RowMessageViewHolderBase(view) {
        // members_list
        val membersList: RecyclerView = view.findViewById(R.id.members_list)
        // txt_desc
        val descriptionView: TextView = view.findViewById(R.id.txt_desc)
        /**
         * Shows the count of pending users beyond the preview and doubles as the tap target that
         * opens the chat header.
         */
        val pendingDescView: TextView = view.findViewById(R.id.pending_desc)
        // txt_ask
        val askView: TextView = view.findViewById(R.id.txt_ask)
        // chat_creation_event
        val creationEventView: TextView = view.findViewById(R.id.chat_creation_event)
    }

    override fun bindContent(baseHolder: RowMessageViewHolderBase) {
        baseHolder as RowViewHolderPendingUsers
        val membersList = baseHolder.membersList
        // Removes child views left from an earlier bind before a new adapter is attached below.
        membersList.removeAllViews()


        val isPrivate2User = groupChat.isPrivate

        if (isPrivate2User) {
            baseHolder.askView.visibility = View.GONE
            baseHolder.pendingDescView.visibility = View.GONE
            membersList.visibility = View.GONE

            val text = context.getString(R.string.pending_header_private)
            // Expects at least one pending user here; only the first one's chatNickname is shown.
            baseHolder.descriptionView.text = String.format(text, pendingUsers[0].chatNickname)
            baseHolder.creationEventView.visibility = View.GONE

        } else {

            // fill data
            baseHolder.askView.visibility = View.VISIBLE
            baseHolder.pendingDescView.visibility = View.VISIBLE
            membersList.visibility = View.VISIBLE

            // pending_header_text
            val text = context.getString(R.string.pending_header_text)
            baseHolder.descriptionView.text = String.format(text, groupChat.displayName)

            // setup
            val usersListAdapter = UsersListAdapter(
                context = context,
                onUserClick = { user -> listener.onRowAvatarClick(this, user) },
                onUserLongClick = { }
            )

            membersList.apply {
                isNestedScrollingEnabled = false
                // A new layout manager and adapter are created on every bind, replacing those left
                // by a recycled holder.
                layoutManager = LinearLayoutManager(context)
                adapter = usersListAdapter
            }

            // The list keeps the input order despite the name. Each user is wrapped with a null
            // status, and only the first previewCount entries are kept.
            val usersSorted = pendingUsers
                .map {
                    UsersListAdapter.MemberRow.UserRow(
                        GroupSettingsViewModel.UserWithStatus(
                            user = it,
                            status = null
                        )
                    )
                }.take(previewCount)

            usersListAdapter.differ.submitList(usersSorted)


            // view setup
            val countOfMore = pendingUsers.size - previewCount
            // For example, five pending users give countOfMore 2, and pending_x_more is filled
            // with "2". Three or fewer give zero or a negative count, so the label is hidden.
            val hasMoreUsers = countOfMore > 0

            if (hasMoreUsers) {
                baseHolder.pendingDescView.visibility = View.VISIBLE
                baseHolder.pendingDescView.setOnClickListener {
                    listener.onChatHeaderClick(groupChat)
                }
                baseHolder.pendingDescView.text =
                    String.format(
                        // pending_x_more
                        context.getString(R.string.pending_x_more),
                        countOfMore.toString()
                    )
            } else {
                baseHolder.pendingDescView.visibility = View.GONE
                // The listener and text are cleared so a recycled holder keeps no stale click
                // target or count.
                baseHolder.pendingDescView.setOnClickListener(null)
                baseHolder.pendingDescView.text = null
            }

            // creation event
            val ownerId = groupChat.ownerId
            val owner = groupChat.users.getUserById(ownerId)
            // The line is hidden when the owner is not found among the chat's users, but its text
            // is still set below.
            baseHolder.creationEventView.visibility = if (owner != null) View.VISIBLE else View.GONE
            // event_chat_created
            val textForAdminView = context.getString(R.string.event_chat_created)
            val myUser = groupChat.users.findCurrentUser()
            // When the owner is the current user, the trimmed you string is used. Otherwise the
            // owner's display name is used, or an empty string when no owner was found.
            val adminName =
                if (ownerId == myUser?.userId) context.getString(R.string.you).trim()
                else owner?.getDisplayName().orEmpty()
            baseHolder.creationEventView.text =
                String.format(textForAdminView, adminName, groupChat.displayName)
        }
    }
}
