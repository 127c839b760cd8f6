/*
 * Builds the header row at the top of a group or friend chat. It shows member names, member count,
 * who created the chat, an admin hint and, when the chat has a join code, a QR code for joining.
 * init computes every permission and membership flag once, from the chat and the current user.
 * bindContent only reads those flags, so a change to the chat shows only in a newly constructed
 * row. bindContent then sets visibility, texts, click listeners and the avatar on the holder built
 * by viewHolderFactory.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import org.koin.java.KoinJavaComponent

import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.R
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.chat.getChatIconRes
import se.elvivel.android.domain.getUsernamesList
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRow
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowType
import se.elvivel.android.ui.chatview.messageslist.adapter.OnRowActionListener
import se.elvivel.android.ui.chatview.messageslist.adapter.ViewHolderFactory
import se.elvivel.android.ui.common.image.SupertextAvatarView
import se.elvivel.android.ui.qr.QRCodeHelper
import se.elvivel.android.util.extensions.isNotNullOrBlank
import se.elvivel.librarycurrentuser.CurrentUser

class MessageRowChatBubbleHeaderNewGroup(
    val listener: OnRowActionListener,
    override val chat: Chat,
    val context: Context,
) : MessageRow<MessageRowChatBubbleHeaderNewGroup.RowViewHolderNewGroup>(
    MessageRowType(3),
    null,
    chat,
) {
    val currentUserLazy = KoinJavaComponent.inject<CurrentUser>(CurrentUser::class.java)
    /**
     * Computed on the first bind and reused by later binds of this row.
     */
    val usersNames: Lazy<String> = lazy { chat.users.joinUsernames(1000, 100) }
    /**
     * This is a var because init clears it when the QR bitmap cannot be rendered.
     */
    var sharingEnabled: Boolean
    val isCurrentUserAdmin: Boolean
    val isOnlyAdmin: Boolean
    val allUsersAdmins: Boolean
    val hasNoInvites: Boolean

    val qrCodeHelperLazy = KoinJavaComponent.inject<QRCodeHelper>(QRCodeHelper::class.java)
    val qrBitmap: Bitmap?

    init {
        sharingEnabled = chat.hasJoinCode
        val currentUserId = currentUserLazy.value.userId
        // True only when the current user id is a key of usersById and that user's isFriend is
        // set. The containsKey check runs before the !! lookup.
        isCurrentUserAdmin =
            chat.users.usersById.containsKey(currentUserId) && chat.users.usersById[currentUserId]!!.isFriend
        // Depends on the mutedUsers count: an admin current user with one entry in mutedUsers
        // gives true, and two entries give false.
        isOnlyAdmin = isCurrentUserAdmin && chat.users.mutedUsers.size == 1
        // Compares sizes, not members: usersById and mutedUsers with 3 entries each give true.
        allUsersAdmins = chat.users.usersById.size == chat.users.mutedUsers.size
        hasNoInvites = chat.users.usersNotCurrent.isEmpty()

        // Only chats with a join code get a QR. If renderQr returns null, sharing is turned off,
        // so bind hides the QR views instead of showing an empty image.
        if (sharingEnabled) {
            val horizontalCenter = false
            qrBitmap = qrCodeHelperLazy.value.renderQr(chat.getEasyJoin().toUrl(true), horizontalCenter)
            if (qrBitmap == null) {
                sharingEnabled = false
            }
        } else {
            qrBitmap = null
        }
    }

    override fun bindContent(holder: RowMessageViewHolderBase) {
        val viewHolderNewGroup = holder as RowViewHolderNewGroup
        viewHolderNewGroup.loaderProgressBar.visibility = View.GONE
        val hasSharingEnabled = isCurrentUserAdmin || sharingEnabled

        viewHolderNewGroup.enableSharingButton.setVisibleOrGone(hasSharingEnabled)
        viewHolderNewGroup.qrCodeView.setVisibleOrGone(hasSharingEnabled)
        viewHolderNewGroup.qrDescriptionView.setVisibleOrGone(hasSharingEnabled)
        viewHolderNewGroup.qrCodeView.setVisibleOrGone(sharingEnabled)
        viewHolderNewGroup.qrDescriptionView.setVisibleOrGone(sharingEnabled)
        // These calls override the ones just above. The QR image and description show only when
        // sharingEnabled is set. The enable button shows only for an admin whose chat has no
        // rendered QR. For example, an admin without a join code sees the button and no QR.
        val canEnableSharing = isCurrentUserAdmin && !sharingEnabled
        viewHolderNewGroup.enableSharingButton.setVisibleOrGone(canEnableSharing)
        viewHolderNewGroup.enableSharingButton.setOnClickListener { enableSharingClicked(viewHolderNewGroup) }

        viewHolderNewGroup.actionText.setOnClickListener(
            MessageRowHeaderClickListener(this, 0)
        )
        viewHolderNewGroup.qrCodeView.setImageBitmap(qrBitmap)
        // The description string takes the app name as its format argument.
        viewHolderNewGroup.qrDescriptionView.text =
            String.format(
                context.getString(
                    R.string.qrcode_description
                ),
                context.getString(
                    R.string.app_name
                )
            )
        viewHolderNewGroup.manageGroupButton.setOnClickListener(
            MessageRowHeaderClickListener(this, 1)
        )
        viewHolderNewGroup.manageGroupButton.setVisibleOrGone(isCurrentUserAdmin)

        viewHolderNewGroup.usersText.text = usersNames.value
        viewHolderNewGroup.usersText.setVisibleOrGone(usersNames.value.isNotNullOrBlank())

        // Both strings get the usersNotRemoved count as text; only the wording differs for group
        // chats.
        val groupInfoText = when {
            chat.isGroup -> context.getString(
                R.string.group_cell_nbr_persons,
                chat.users.usersNotRemoved.size.toString()
            )
            else -> context.getString(R.string.group_cell_nbr_friends, chat.users.usersNotRemoved.size.toString())
        }
        viewHolderNewGroup.groupTitleText.text = groupInfoText

        // The creation line shows only when the owner is found among the chat users. So the
        // empty-name fallback below only ever fills a hidden line.
        val creatorIndeedFriend = chat.users.getUserById(chat.ownerId) != null
        viewHolderNewGroup.creationEventText.visibility = if (creatorIndeedFriend) View.VISIBLE else View.GONE
        val creationString = context.getString(R.string.event_chat_created)
        // When the owner is the current user, the trimmed "you" string is used instead of a
        // display name.
        val creatorName =
            if (chat.users.findCurrentUser()?.userId == chat.ownerId) context.getString(R.string.you).trim()
            else chat.users.getUserById(chat.ownerId)?.getDisplayName() ?: ""
        // creatorName and chat.displayName are passed as the format arguments, in that order.
        viewHolderNewGroup.creationEventText.text = creationString.format(creatorName, chat.displayName)

        // The title, description and their separator show only for admins, so the texts chosen
        // below are seen only in that case. The action link depends on hasNoInvites alone.
        viewHolderNewGroup.titleText.setVisibleOrGone(isCurrentUserAdmin)
        viewHolderNewGroup.descriptionText.setVisibleOrGone(isCurrentUserAdmin)
        viewHolderNewGroup.itemView.findViewById<View>(R.id.separator_2)
            .setVisibleOrGone(isCurrentUserAdmin)
        viewHolderNewGroup.actionText.setVisibleOrGone(hasNoInvites)
        // The checks run in this order: no other users, then equal sizes of usersById and
        // mutedUsers, then isOnlyAdmin, and otherwise the admin list. For example, three users
        // with three mutedUsers entries take the second branch.
        if (hasNoInvites) {
            viewHolderNewGroup.titleText.setText(R.string.no_friends_to_add_title)
            viewHolderNewGroup.descriptionText.setText(R.string.no_friends_to_add_description)
            viewHolderNewGroup.actionText.setText(R.string.no_friends_to_add_link_text)
        } else {
            if (allUsersAdmins) {
                viewHolderNewGroup.titleText.setText(if (chat.isGroup) R.string.all_users_are_admins_chat20 else R.string.all_users_are_admins_chat10)
                viewHolderNewGroup.descriptionText.setText(R.string.creation_user_play_as_be)
                viewHolderNewGroup.actionText.text = null
            } else if (isOnlyAdmin) {
                viewHolderNewGroup.titleText.setText(if (chat.isGroup) R.string.only_admin_chat20 else R.string.only_admin_chat10)
                viewHolderNewGroup.descriptionText.setText(R.string.creation_user_play_as_be)
                viewHolderNewGroup.actionText.text = null
            } else {
                // has invites, not all users are admins, not the only admin
                val titleTextId = if (chat.isGroup) R.string.creation_user_admin_title_chat20
                else R.string.creation_user_admin_title_chat10
                // The admin title is followed by ": " and the mutedUsers usernames. Description
                // and action are cleared so no text from an earlier bind remains.
                val adminText = context.getString(titleTextId) + ": " + chat.users.mutedUsers.getUsernamesList()
                viewHolderNewGroup.titleText.text = adminText
                viewHolderNewGroup.descriptionText.text = null
                viewHolderNewGroup.actionText.text = null
            }
        }

        // isOneSignal chats always get the default icon, even when they have a thumbnail.
        val defaultChatIcon = chat.isOneSignal || !chat.hasThumbnail

        // With the default icon, getChatIconRes picks a drawable by chat type. Otherwise the
        // thumbnail URL is loaded into the avatar for that type.
        if (defaultChatIcon) {
            viewHolderNewGroup.avatar.setImageResource(getChatIconRes(chat.type))
        } else {
            viewHolderNewGroup.avatar.loadAvatarByChatType(
                context,
                chat.type, chat.thumbnailUrl
            )
        }
    }

    override val layoutRes get() = R.layout.message_row_chat_bubble_header_new_group
    override val viewHolderFactory get() = ViewHolderFactory { view -> RowViewHolderNewGroup(view) }

    /**
     * Each lookup casts its result to a non-null view type, so the layout must contain every one
     * of these ids or creating the holder throws.
     */
    class RowViewHolderNewGroup(view: View) : RowMessageViewHolderBase(view) {
        val avatar: SupertextAvatarView = view.findViewById(R.id.empty_chat_avatar) as SupertextAvatarView
        val usersText: TextView = view.findViewById(R.id.group_header_users) as TextView
        val titleText: TextView = view.findViewById(R.id.header_message_title) as TextView
        val descriptionText: TextView = view.findViewById(R.id.header_message_description) as TextView
        val actionText: TextView = view.findViewById(R.id.header_message_action) as TextView
        val groupTitleText: TextView = view.findViewById(R.id.group_header_title) as TextView
        val creationEventText: TextView = view.findViewById(R.id.chat_creation_event) as TextView
        val qrDescriptionView: TextView = view.findViewById(R.id.qrcode_description) as TextView
        val qrCodeView: ImageView = view.findViewById(R.id.qrcode) as ImageView
        val enableSharingButton: TextView = view.findViewById(R.id.enable_sharing_button) as TextView
        val manageGroupButton: TextView = view.findViewById(R.id.manage_group) as TextView
        val loaderProgressBar: ProgressBar = view.findViewById(R.id.loader_progress_bar) as ProgressBar
    }

    private fun enableSharingClicked(holder: RowViewHolderNewGroup) {
        enableSharing(holder)
    }

    private fun enableSharing(holder: RowViewHolderNewGroup) {
    }
}
