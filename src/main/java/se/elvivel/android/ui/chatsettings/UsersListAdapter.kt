/*
 * Displays a group's members in a RecyclerView as a mix of section header rows and user rows.
 * Callers pass a list of MemberRow values to the public differ, which compares it with the
 * previous list using DIFF_CALLBACK and then supplies the item count, view types and bound data
 * from its currentList. Each row's RowType ordinal is its view type, so onCreateViewHolder and
 * onBindViewHolder choose the same holder class for a given position. Clicks and long clicks on
 * user rows go to the two lambdas given at construction.
 */
package se.elvivel.android.ui.chatsettings

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import org.koin.java.KoinJavaComponent
import se.elvivel.android.R
import se.elvivel.android.domain.user.User
import se.elvivel.android.ui.chatsettings.groupsettings.GroupSettingsViewModel
import se.elvivel.android.ui.common.image.SupertextAvatarView
import se.elvivel.android.ui.common.image.SupertextImageRequest
import se.elvivel.android.util.Size
import se.elvivel.librarycurrentuser.CurrentUser

class UsersListAdapter(
    private val context: Context,
    private val onUserClick: (User) -> Unit,
    private val onUserLongClick: (User) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Koin resolves this on first access, so the CurrentUser lookup happens at the first member
     * bind rather than at construction.
     */
    private val currentUser: Lazy<CurrentUser> = KoinJavaComponent.inject(CurrentUser::class.java)

    /**
     * itemId is the identity DIFF_CALLBACK matches rows by, and type picks both the view type and
     * the holder class.
     */
    sealed class MemberRow(val itemId: Long, val type: RowType) {
        // As a data class, equality compares userWithStatus, so any change to the user or their
        // status counts as a content change and the row is rebound.
        data class UserRow(val userWithStatus: GroupSettingsViewModel.UserWithStatus) :
            MemberRow(userWithStatus.user.userId, RowType.TYPE_MEMBER)

        // The header's int id becomes its itemId, and two headers are equal only when both text
        // and id match.
        data class HeaderUserRow(val text: String, val id: Int) : MemberRow(id.toLong(), RowType.TYPE_HEADER) {
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is HeaderUserRow) return false

                if (text != other.text) return false
                if (id != other.id) return false

                return true
            }

            override fun hashCode(): Int {
                var result = text.hashCode()
                result = 31 * result + id
                return result
            }
        }

        // UserRow and HeaderUserRow each define their own equals and hashCode. This class-only
        // check, which treats any two rows of the same class as equal, is therefore not what the
        // diff uses for them.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            return true
        }

        override fun hashCode(): Int {
            return javaClass.hashCode()
        }
    }

    /**
     * Read only during binding, so assigning it does not update rows that are already on screen.
     */
    var adminLabel = ""

    enum class RowType {
        TYPE_MEMBER,
        TYPE_HEADER
    }

    val differ: AsyncListDiffer<MemberRow> = AsyncListDiffer(this, DIFF_CALLBACK)

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    override fun getItemId(position: Int): Long {
        return differ.currentList[position].itemId
    }

    override fun getItemViewType(position: Int): Int {
        // The ordinal is turned back into a RowType in onCreateViewHolder, so both rely on the
        // same enum order.
        return differ.currentList[position].type.ordinal
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (differ.currentList[position].type) {
            RowType.TYPE_MEMBER -> {
                val memberViewHolder = viewHolder as UserViewHolder
                val user = (differ.currentList[position] as MemberRow.UserRow).userWithStatus.user

                var displayName: String = user.getDisplayName()

                // The own row also shows the current user's name when it differs, plus a label
                if (user.userId == currentUser.value.userId) {
                    val currentUserName: String = currentUser.value.nickname
                    displayName += (if (displayName == currentUserName) "" else ", $currentUserName") + " (${context.getString(R.string.user_profile_name_label)})"
                }

                val lastSeen = memberViewHolder.lastSeen
                val name = memberViewHolder.name

                // Verified users show an invitation state instead of a status: expired when
                // isExpired() is true, pending otherwise.
                if (user.isVerified) {
                    val role = if (user.isExpired()) {
                        context.getString(R.string.invitation_expired)
                    } else context.getString(R.string.invitation_pending)

                    // Visibility and both text colours are set in every branch that shows
                    // lastSeen, because recycled holders keep the values from their previous row.
                    lastSeen.visibility = View.VISIBLE
                    lastSeen.text = role
                    lastSeen.setTextColor(context.getColor(R.color.during_conversation_theme))
                    name.setTextColor(context.getColor(R.color.keyboard_text_color))
                } else {
                    val userWithStatus = (differ.currentList[position] as MemberRow.UserRow).userWithStatus.status

                    if (userWithStatus != null) {
                        lastSeen.visibility = View.VISIBLE
                        lastSeen.text = userWithStatus
                        lastSeen.setTextColor(context.getColor(R.color.item_words_text_color))
                        name.setTextColor(context.getColor(R.color.keyboard_text_color))
                    } else {
                        // With no status, the lastSeen line is removed from the layout entirely
                        // rather than left as blank space.
                        lastSeen.visibility = View.GONE
                    }
                }

                name.text = displayName

                if (user.hasImage()) {
                    val thumbnailUrl = user.image?.getThumbnailUrl()!!
                    val imageRequest = SupertextImageRequest.fromContext(context, thumbnailUrl)
                    // The same dimension is used for width and height, so the thumbnail is
                    // requested as a centre-cropped square.
                    val imageSize = context.resources.getDimensionPixelSize(R.dimen.size)
                    imageRequest.setSize(Size(imageSize, imageSize))
                    imageRequest.options.centerCrop = true
                    imageRequest.options.showPlaceholder = true
                    imageRequest.loadIntoView(memberViewHolder.avatar.avatarView)
                } else {
                    // The letters avatar uses the plain display name, not the one extended for the
                    // current user above.
                    memberViewHolder.avatar.setLettersAvatarData(user.userId, user.getDisplayName())
                }

                memberViewHolder.avatar.setWithStory(user.hasActiveStories())

                // The SMS marker appears only for active users who are not the viewer themselves.
                memberViewHolder.avatar.setSMS(user.isActiveUser() && !user.isSelf)

                memberViewHolder.admin.text = if (user.isFriend) adminLabel else ""

                // Listeners are replaced on every bind so that they capture the user now shown in
                // this recycled row.
                memberViewHolder.layout.setOnClickListener { onUserClick(user) }
                memberViewHolder.layout.setOnLongClickListener {
                    onUserLongClick(user)
                    // Returning true consumes the long press, so no click follows it.
                    true
                }
            }
            RowType.TYPE_HEADER -> {
                val headerViewHolder = viewHolder as HeaderViewHolder
                headerViewHolder.headerText.text = (differ.currentList[position] as MemberRow.HeaderUserRow).text
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (RowType.values()[viewType]) {
            RowType.TYPE_MEMBER -> UserViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.listrow_user, parent, false)
            )
            RowType.TYPE_HEADER -> HeaderViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_item_row_user_header, parent, false)
            )
        }

    /**
     * Views are looked up once when the holder is created and then reused for every row it binds.
     */
    class UserViewHolder(layoutView: View) : RecyclerView.ViewHolder(layoutView) {
        val avatar: SupertextAvatarView = layoutView.findViewById(R.id.avatar)
        val name: TextView = layoutView.findViewById(R.id.name)
        val layout: ConstraintLayout = layoutView.findViewById(R.id.layout)
        val lastSeen: TextView = layoutView.findViewById(R.id.last_seen)
        val admin: TextView = layoutView.findViewById(R.id.admin)
    }

    class HeaderViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
        val headerText: TextView = view.findViewById(R.id.header_text_view)
    }

    companion object {

        private val DIFF_CALLBACK: DiffUtil.ItemCallback<MemberRow> =
            object : DiffUtil.ItemCallback<MemberRow>() {
                override fun areItemsTheSame(
                    oldUser: MemberRow,
                    newUser: MemberRow
                ): Boolean = oldUser.itemId == newUser.itemId

                override fun areContentsTheSame(
                    oldUser: MemberRow,
                    newUser: MemberRow
                ): Boolean = oldUser == newUser
            }
    }
}
