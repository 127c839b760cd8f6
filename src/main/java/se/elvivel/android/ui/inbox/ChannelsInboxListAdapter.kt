/*
 * Binds ChatHeader items to inbox rows in a RecyclerView. New lists go through the public differ,
 * which compares them with DIFF_CALLBACK on a background thread and then sends item-level change
 * events to this adapter. Item count and binding both read differ.currentList, so rows stay
 * consistent only while every list change goes through the differ. Each row shows an avatar,
 * unread counter, title, last-message preview, time and mute icon. Clicks are handled by an
 * InboxRowClickListener built from the holder and this adapter.
 */
package se.elvivel.android.ui.inbox

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import se.elvivel.android.R
import se.elvivel.android.domain.MuteTypeV2
import se.elvivel.android.domain.chatheader.ChatHeader
import se.elvivel.android.ui.common.image.SupertextAvatarView

class ChannelsInboxListAdapter(
    private val context: Context,
    private val listener: ChannelsListInteractionListener,
) :
    RecyclerView.Adapter<ChannelsInboxListAdapter.ChannelsViewHolder>() {

    val differ: AsyncListDiffer<ChatHeader> = AsyncListDiffer(this, DIFF_CALLBACK)
    /**
     * Both drawables load on the first bind that needs them and are then shared by all rows, so
     * each is loaded at most once per adapter.
     */
    private val alwaysDrawable: Drawable? by lazy {
        AppCompatResources.getDrawable(
            context,
            R.drawable.ic_mute
        )
    }
    private val nightMuteDrawable: Drawable? by lazy {
        AppCompatResources.getDrawable(
            context,
            R.drawable.ic_moon
        )
    }


    override fun getItemCount(): Int {
        return differ.currentList.size

    }

    override fun onBindViewHolder(
        holder: ChannelsViewHolder,
        position: Int,
    ) {
        val chatHeader = differ.currentList[position]
        //avatar
        holder.avatarView.loadInboxAvatar(chatHeader)
        val counter = chatHeader.unreadCount
        // A zero or negative count hides the badge, and GONE also removes the space it takes in
        // the layout.
        if (counter > 0) {
            holder.counterView.text = counter.toString()
            holder.counterView.visibility = View.VISIBLE
        } else {
            holder.counterView.visibility = View.GONE
        }
        //conversation name
        val title = chatHeader.getTitle(context)
        holder.conversationNameView.text = title


        //short body
        val shortBody = chatHeader.lastMessage?.buildDisplayText(context, chatHeader.users, false)
            ?: SpannableString.valueOf("")
        // A chat without a last message yields an empty string. Blank text, including text that is
        // only whitespace, shows the no-messages placeholder instead.
        if (shortBody.isBlank()) {
            holder.conversationTextView.setText(R.string.channels_inbox_no_messages)
        } else {
            holder.conversationTextView.text = shortBody
        }

        //date
        holder.timeView.text = chatHeader.displayTime?.formatDayLabel(context)

        //mute
        when (chatHeader.muteTypeV2) {
            // Night mode shows the moon icon. Every mute type other than none or not-supported
            // falls to the else branch and shows the mute icon.
            MuteTypeV2.MODE_NIGHT -> holder.muteImageView.setImageDrawable(nightMuteDrawable)
            // The image must be cleared explicitly because rows are recycled. Otherwise a reused
            // row would keep the previous chat's mute icon.
            MuteTypeV2.MODE_NONE, MuteTypeV2.NOT_SUPPORTED -> holder.muteImageView.setImageBitmap(null)
            else -> holder.muteImageView.setImageDrawable(alwaysDrawable)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelsViewHolder {
        return ChannelsViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.inbox_row_channels, parent, false),
            listener
        )
    }

    inner class ChannelsViewHolder(
        view: View, inboxAdapterInteractionListener: ChannelsListInteractionListener,
    ) : RecyclerView.ViewHolder(view) {
        val listener: ChannelsListInteractionListener
        val avatarView: SupertextAvatarView = view.findViewById(R.id.avatar)
        val counterView: TextView = view.findViewById(R.id.counter_update)
        val conversationNameView: TextView = view.findViewById(R.id.conversation_name)
        val conversationTextView: TextView = view.findViewById(R.id.conversation_text)
        val timeView: TextView = view.findViewById(R.id.time_update)
        val layout: ConstraintLayout = view.findViewById(R.id.parent_layout)
        val muteImageView: ImageView = view.findViewById(R.id.mute_image_view)



        init {
            listener = inboxAdapterInteractionListener
            // One click listener is attached per holder when it is created, not on every bind.
            view.setOnClickListener(InboxRowClickListener(0, this, this@ChannelsInboxListAdapter))
        }

    }


    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<ChatHeader>() {
            override fun areContentsTheSame(oldChat: ChatHeader, newChat: ChatHeader): Boolean {
                // Relies on ChatHeader equality, so a difference in any compared field causes the
                // row to be rebound.
                return oldChat == newChat
            }

            override fun areItemsTheSame(oldChat: ChatHeader, newChat: ChatHeader): Boolean {
                // Rows are matched by chatId value, so a chat whose content changed is updated in
                // place rather than removed and inserted again.
                return oldChat.chatId.value == newChat.chatId.value
            }
        }
    }
}
