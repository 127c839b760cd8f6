/*
 * Shows the members of either a channel or a community in one RecyclerView list. Both repository
 * member types are turned into MemberData, so a row only sees the member entity and its admin and
 * owner flags. AsyncListDiffer holds the current list, and the count, the binding and the click
 * callback all read from it. Each row shows the name, the masked phone number if one exists, an
 * avatar and a role label.
 */
package se.elvivel.android.ui.community.communitymemberssearch

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import se.elvivel.android.R
import se.elvivel.android.db.entity.MemberEntity
import se.elvivel.android.repository.ChannelsRepository
import se.elvivel.android.repository.CommunityRepository
import se.elvivel.android.ui.common.image.SupertextAvatarView
import se.elvivel.android.ui.common.image.SupertextImageRequest

class MembersListAdapter(
    private val onMemberClick: (MemberData) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        /**
         * Rows count as the same item when memberId matches. Contents are compared with data-class
         * equality, so a change in the admin or owner flag rebinds the same row in place instead
         * of replacing it.
         */
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<MemberData>() {
            override fun areContentsTheSame(oldItem: MemberData, newItem: MemberData) = oldItem == newItem

            override fun areItemsTheSame(oldItem: MemberData, newItem: MemberData) = oldItem.member.memberId == newItem.member.memberId
        }
    }

    data class MemberData(val member: MemberEntity, val isAdmin: Boolean, val isOwner: Boolean)

    /**
     * The differ works out list changes off the main thread and sends the resulting updates to
     * this adapter, so currentList is the only source for the count and for binding.
     */
    private val differ = AsyncListDiffer(this, DIFF_CALLBACK)

    class UserViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        val avatar: SupertextAvatarView = itemView.findViewById(R.id.avatar)
        val name: TextView = itemView.findViewById(R.id.name)
        val label: TextView = itemView.findViewById(R.id.label)
        val maskedPhone: TextView = itemView.findViewById(R.id.masked_phone)
    }

    fun submitChannelMembers(members: List<ChannelsRepository.ChannelMember>) {
        // Each call replaces the whole list. Passing null means nothing runs once the diff is
        // committed.
        differ.submitList(members.map { MemberData(it.member, it.channelDataEntity.isAdmin, it.channelDataEntity.isOwner) }, null)
    }

    fun submitCommunityMembers(members: List<CommunityRepository.CommunityMember>) {
        differ.submitList(members.map { MemberData(it.member, it.memberCommunityDataEntity.isAdmin, it.memberCommunityDataEntity.isOwner) }, null)
    }

    override fun getItemCount() = differ.currentList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        UserViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.channel_member_row, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This cast holds because onCreateViewHolder only ever creates UserViewHolder.
        val viewHolder = holder as UserViewHolder
        val item = differ.currentList[position]
        viewHolder.name.text = item.member.memberName
        // Visibility is set in both branches because rows are recycled. A row without a number
        // must hide a view that an earlier member may have shown.
        if (item.member.maskedMsisdn == null) {
            viewHolder.maskedPhone.visibility = View.GONE
        } else {
            viewHolder.maskedPhone.visibility = View.VISIBLE
            viewHolder.maskedPhone.text = item.member.maskedMsisdn
        }
        val avatarUrl = item.member.avatarThumbnailUrl
        if (avatarUrl != null) {
            val request = SupertextImageRequest.fromContext(viewHolder.avatar.avatarView.context, avatarUrl)
            request.options.centerCrop = true
            request.options.placeholderResId = R.drawable.ic_avatar_placeholder
            request.loadIntoView(viewHolder.avatar.avatarView)
        } else {
            viewHolder.avatar.setLettersAvatarData(item.member.memberName, item.member.memberId)
        }
        // The owner check comes first, so a member who is both owner and admin shows only the
        // owner label. The label is set to empty otherwise, so a recycled row does not keep an old
        // label.
        if (item.isOwner) {
            viewHolder.label.text = viewHolder.label.context.getString(R.string.community_read_only_owner)
        } else if (item.isAdmin) {
            viewHolder.label.text = viewHolder.label.context.getString(R.string.channel_participant_group_admin)
        } else {
            viewHolder.label.text = ""
        }

        // The listener captures the item from this bind. A later rebind replaces the listener with
        // one for the new item.
        viewHolder.itemView.setOnClickListener { onMemberClick(item) }
    }
}
