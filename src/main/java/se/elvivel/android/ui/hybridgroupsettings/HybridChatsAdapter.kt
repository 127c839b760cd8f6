/*
 * Shows a mixed list of SMS and internet headers and chat rows, fed through an AsyncListDiffer.
 * Rows are told apart by three view type codes, 0, 1 and 2, which getItemViewType and
 * onCreateViewHolder must keep in step. Binding a chat row loads its avatar and title and picks an
 * SMS or internet description based on the current user. A tap on a chat row is passed to
 * onChatClicked.
 */
package se.elvivel.android.ui.hybridgroupsettings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import se.elvivel.android.R
import org.koin.java.KoinJavaComponent
import se.elvivel.android.ui.common.image.SupertextAvatarView
import se.elvivel.android.util.formatPhoneNumber
import se.elvivel.librarycurrentuser.CurrentUser

class HybridChatsAdapter(
    private val onChatClicked: (HybridChatItem.ChatItem) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The differ owns the displayed list, works out diffs against DIFF_CALLBACK and notifies this
     * adapter, so rows must be read from differ.currentList.
     */
    val differ = AsyncListDiffer(this, DIFF_CALLBACK)
    /**
     * Resolved from Koin lazily, on the first value access during a chat bind.
     */
    val currentUser: Lazy<CurrentUser> = KoinJavaComponent.inject(CurrentUser::class.java)

    companion object {
        // Row identity is decided by itemKey and content by equals.
        val DIFF_CALLBACK: DiffUtil.ItemCallback<HybridChatItem> =
            object : DiffUtil.ItemCallback<HybridChatItem>() {
                override fun areContentsTheSame(
                    old: HybridChatItem,
                    new: HybridChatItem
                ): Boolean = old == new

                override fun areItemsTheSame(
                    old: HybridChatItem,
                    new: HybridChatItem
                ): Boolean = old.itemKey == new.itemKey
            }
    }

    override fun getItemViewType(position: Int): Int {
        // The codes returned here pick the holder type in onCreateViewHolder. For example, a
        // ChatItem gives 2, which falls to the else branch there.
        return when (differ.currentList[position]) {
            is HybridChatItem.HeaderSms -> 0
            is HybridChatItem.HeaderInternet -> 1
            is HybridChatItem.ChatItem -> 2
        }
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        when (val chatItem = differ.currentList[position]) {
            is HybridChatItem.HeaderSms -> {
                // This cast holds because view type 0 always creates a HeaderSmsViewHolder.
                holder as HeaderSmsViewHolder
                // SMS header title
                holder.title.context.getString(R.string.hybrid_header_sms)
                    .also { fullTitle ->
                        holder.title.text = fullTitle
                    }
            }
            is HybridChatItem.HeaderInternet -> {
                holder as HeaderInternetViewHolder
                // internet header title
                holder.title.context.getString(R.string.hybrid_header_internet)
                    .also { fullTitle ->
                        holder.title.text = fullTitle
                    }
            }
            is HybridChatItem.ChatItem -> {
                holder as ChatViewHolder
                val currentUserVal = currentUser.value

                // The listener is set again on each bind, so a recycled holder reports the item it
                // currently shows.
                holder.layoutView.setOnClickListener {
                    onChatClicked(chatItem)
                }

                val chatHeader = chatItem.chatHeader
                val conversationAvatar = holder.avatar

                conversationAvatar.loadInboxAvatar(chatHeader)

                holder.conversationName.run {
                    text = chatHeader.getTitle(holder.conversationName.context)
                }

                // A true result picks the SMS description, which needs a phone number.
                val canReceiveSms = chatHeader.canReceiveSms(currentUserVal)
                val conversationDescription = holder.conversationDescription
                // The non-null assertion on phoneNumber means a chat that can receive SMS but has
                // no number throws NullPointerException here.
                val textDescription = when {
                    // SMS description with the formatted phone number
                    canReceiveSms -> conversationDescription.context.getString(
                        R.string.hybrid_chat_sms_description,
                        chatHeader.phoneNumber!!.formatPhoneNumber(chatItem.country)
                    )
                    else -> {
                        // chat description
                        conversationDescription.context.getString(
                            R.string.hybrid_chat_internet_description,
                        )
                    }
                }
                conversationDescription.text = textDescription
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Codes 0 and 1 inflate the same header layout but wrap it in different holder classes, so
        // the bind casts match. Any other code, meaning 2, builds a chat row.
        return when (viewType) {
            0 -> {
                HeaderSmsViewHolder(
                    // header layout
                    LayoutInflater.from(parent.context).inflate(R.layout.item_hybrid_chat_header, parent, false)
                )
            }
            1 -> {
                HeaderInternetViewHolder(
                    // header layout
                    LayoutInflater.from(parent.context).inflate(R.layout.item_hybrid_chat_header, parent, false)
                )
            }
            else -> {
                ChatViewHolder(
                    // chat item layout
                    LayoutInflater.from(parent.context).inflate(R.layout.item_hybrid_chat, parent, false)
                )
            }
        }
    }

    /**
     * Looks up the child views once per holder, so binding does not search the layout again.
     */
    class ChatViewHolder(
        val layoutView: View
    ) : RecyclerView.ViewHolder(layoutView) {
        companion object {
            const val VIEW_TYPE = 0
        }

        // R.id.avatar
        val avatar: SupertextAvatarView = layoutView.findViewById(R.id.avatar)
        // R.id.conversation_name
        val conversationName: TextView = layoutView.findViewById(R.id.conversation_name)
        // R.id.conversation_description
        val conversationDescription: TextView = layoutView.findViewById(R.id.conversation_description)
    }

    class HeaderSmsViewHolder(
        layoutView: View
    ) : RecyclerView.ViewHolder(layoutView) {
        val title: TextView = layoutView.findViewById(R.id.title)
    }

    class HeaderInternetViewHolder(
        layoutView: View
    ) : RecyclerView.ViewHolder(layoutView) {
        val title: TextView = layoutView.findViewById(R.id.title)
    }
}
