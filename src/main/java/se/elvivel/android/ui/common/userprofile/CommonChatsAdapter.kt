/*
 * Lists chats in a RecyclerView, each row showing the chat's name, its count of members not
 * removed and an avatar. New lists go through submitList to an AsyncListDiffer, which diffs them
 * with DIFF_CALLBACK and notifies this adapter; counts, ids and bindings all read
 * differ.currentList. Row clicks reach the constructor's CommonGroupClickListener through each
 * MediaHolder.
 */
package se.elvivel.android.ui.common.userprofile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import se.elvivel.android.R
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.chat.getChatIconRes
import se.elvivel.android.marketing.MarketingFakeChat
import se.elvivel.android.ui.common.image.SupertextAvatarView

class CommonChatsAdapter(
    private val clickListener: CommonGroupClickListener,
) : RecyclerView.Adapter<CommonChatsAdapter.MediaHolder>() {

    /**
     * Passing this adapter lets the differ post its own insert, remove and change notifications
     * once a diff finishes.
     */
    private val differ = AsyncListDiffer(this, DIFF_CALLBACK)

    override fun getItemCount() = differ.currentList.size

    fun submitList(chats: List<Chat>) = differ.submitList(chats)

    override fun getItemId(position: Int) = differ.currentList[position].id.value

    override fun onBindViewHolder(holder: MediaHolder, position: Int) {
        val chat = differ.currentList[position]

        // Set on every bind because holders are recycled; the lambda captures the chat at this
        // position, so a reused row reports its current chat.
        holder.itemView.setOnClickListener {
            holder.groupClickListener.onGroupClick(chat)
        }

        holder.groupNameView.text = chat.displayName

        with(holder.memberNumberView) {
            // Removed users are left out, so a chat with five users of whom one was removed gets
            // the plural form for four.
            val memberAmount = chat.users.usersNotRemoved.size
            text = resources.getQuantityString(R.plurals.N_members, memberAmount,
                memberAmount)
        }

        with(holder.avatarView) {
            // Order decides the avatar: with a thumbnail the else branch loads it; without one, a
            // private chat that isn't OneSignal shows letters from the other user's id and name, a
            // OneSignal chat gets its icon by chat id, and any other chat gets its type icon.
            when {
                chat.isPrivate && !chat.hasThumbnail && !chat.isOneSignal -> {
                    setLettersAvatarData(chat.otherUser!!.userId, chat.displayName)
                }
                chat.isOneSignal && !chat.hasThumbnail -> {
                    setImageResource(MarketingFakeChat.getChatIconRes(chat.id))
                }
                !chat.hasThumbnail -> {
                    setImageResource(getChatIconRes(chat.type))
                }
                else -> {
                    this.loadAvatarByChatType(context, chat.type, chat.thumbnailUrl)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_common_groups, parent, false)
        return MediaHolder(view, clickListener)
    }

    interface CommonGroupClickListener {
        fun onGroupClick(chat: Chat)
    }

    class MediaHolder(
        view: View,
        val groupClickListener: CommonGroupClickListener,
    ) : RecyclerView.ViewHolder(view) {

        val avatarView: SupertextAvatarView = view.findViewById(R.id.avatar)
        val groupNameView: TextView = view.findViewById(R.id.group_name)
        val memberNumberView: TextView = view.findViewById(R.id.member_number)

        companion object {
            const val TYPE_DEFAULT = 0
        }
    }

    companion object {
        private val DIFF_CALLBACK = object: DiffUtil.ItemCallback<Chat>() {

            override fun areItemsTheSame(oldChat: Chat, newChat: Chat): Boolean {
                return oldChat.id.value == newChat.id.value
            }

            override fun areContentsTheSame(oldChat: Chat, newChat: Chat) = oldChat == newChat
        }
    }
}
