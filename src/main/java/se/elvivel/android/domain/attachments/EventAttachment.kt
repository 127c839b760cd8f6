/*
 * Wraps an Event with the id of the user who caused it and its EventType, and turns it into
 * display text. formatText looks up both the acting user and the event's target user in the given
 * ListUser. It then picks a localized string resource by event type, with one phrasing branch for
 * events the current user caused and another for everyone else. Unknown types, and custom-text
 * events without text, fall back to an error message built from the package name and app name.
 * Equality and hashing cover user id, event type, event and attachment type.
 */
package se.elvivel.android.domain.attachments

import android.content.Context
import se.elvivel.android.R
import se.elvivel.android.domain.ListUser
import se.elvivel.android.util.extensions.isNotNullOrBlank

class EventAttachment(
    val userId: Long,
    val eventType: EventType,
    val event: Event
) : Attachment {

    private val attachmentType = AttachmentType.EVENT

    override val type: AttachmentType
        get() = attachmentType

    /**
     * Either lookup may come back null; the user then counts as not self and missing names become
     * empty strings, so an unknown id never stops a message from being built.
     */
    fun formatText(
        context: Context,
        users: ListUser
    ): String {
        val user = users.getUserById(userId)
        val targetUser = users.getUserById(event.targetUserId)
        // Events caused by the current user are phrased from their point of view.
        return if (user?.isSelf == true) {
            when (eventType) {
                // Adding yourself reads as joining; a missing or different target gives the "you
                // added" text, with an empty name if the target isn't found.
                EventType.USER_ADDED -> if (targetUser != null && user.userId == targetUser.userId) {
                    context.getString(R.string.attachmenttype_user_joined)
                } else {
                    String.format(
                        context.getString(R.string.event_you_user_added),
                        targetUser?.getDisplayName().orEmpty()
                    )
                }

                // Removing yourself reads as leaving; otherwise the removed user's name fills the
                // "you removed" text, or stays empty if that user isn't found.
                EventType.USER_REMOVED -> if (targetUser != null && user.userId == targetUser.userId) {
                    context.getString(R.string.attachmenttype_user_left)
                } else {
                    String.format(
                        context.getString(R.string.event_you_user_removed),
                        targetUser?.getDisplayName().orEmpty()
                    )
                }

                // Old and new names are passed as they are, without the orEmpty fallback used for
                // display names.
                EventType.USER_RENAMED -> String.format(context.getString(R.string.event_you_user_renamed), event.oldName, event.newName)
                EventType.CONVERSATION_RENAMED -> String.format(context.getString(R.string.event_you_conversation_renamed), event.conversationName)
                EventType.CONVERSATION_DESCRIPTION_CHANGED -> {
                    // The "you" string is trimmed of surrounding whitespace before it fills the
                    // same templates that take other users' names in the else branch.
                    val you = context.getString(R.string.you).trim()
                    // A null or blank description counts as removed rather than changed.
                    if (event.conversationDescription.isNotNullOrBlank()) {
                        String.format(context.getString(R.string.changed_group_description), you)
                    } else {
                        String.format(context.getString(R.string.removed_group_description), you)
                    }
                }
                EventType.CONVERSATION_DELETED -> context.getString(R.string.attachmenttype_conversation_removed_your_avatar)
                EventType.CONVERSATION_PICTURE_CHANGED -> context.getString(R.string.attachmenttype_conversation_changed_their_avatar)
                EventType.CONVERSATION_MESSAGE_PINNED -> {
                    val you = context.getString(R.string.you).trim()
                    String.format(context.getString(R.string.pinned_message_in_this_chat), you)
                }
                EventType.CONVERSATION_MESSAGE_UNPINNED -> {
                    val you = context.getString(R.string.you).trim()
                    String.format(context.getString(R.string.unpinned_message_in_this_chat), you)
                }
                EventType.NEW_CONTACT_ADDED -> String.format(context.getString(R.string.new_contact_added), context.getString(R.string.app_name))
                // Only a null custom text falls back to the error message; an empty string is
                // returned as it is.
                EventType.CUSTOM_TEXT -> event.customText ?: String.format(context.getString(R.string.unknown_type_error), context.packageName, context.getString(R.string.app_name))
                else -> String.format(context.getString(R.string.unknown_type_error), context.packageName, context.getString(R.string.app_name))
            }
        } else {
            // Reached when the acting user isn't found or isn't the current user.
            when (eventType) {
                // Ids are compared through safe calls, so when both users are missing, null ==
                // null holds and the event reads as a join with an empty name.
                EventType.USER_ADDED -> if (user?.userId == targetUser?.userId) {
                    String.format(
                        context.getString(R.string.event_user_joined_group),
                        user?.getDisplayName().orEmpty()
                    )
                } else {
                    String.format(
                        context.getString(R.string.event_user_added),
                        user?.getDisplayName().orEmpty(),
                        targetUser?.getDisplayName().orEmpty()
                    )
                }

                // Unlike the added case, this needs both users found. A blank display name falls
                // back to the event's oldName: user 7 removing user 7, blank name and oldName
                // "Ann", gives the left text with "Ann".
                EventType.USER_REMOVED -> if (user != null && targetUser != null && user.userId == targetUser.userId) {
                    context.getString(R.string.attachmenttype_user_left_no_arg, if ((user.getDisplayName()).isBlank()) event.oldName.orEmpty() else user.getDisplayName())
                } else {
                    // The removed user's blank name also falls back to oldName; a target that
                    // isn't found gives an empty name.
                    String.format(context.getString(R.string.event_user_removed),
                        user?.getDisplayName().orEmpty(),
                        targetUser?.getDisplayName()?.let { if (it.isBlank()) event.oldName.orEmpty() else it }.orEmpty())
                }

                // Renames by other users name only the old and new names, not who acted.
                EventType.USER_RENAMED -> String.format(context.getString(R.string.event_user_renamed), event.oldName, event.newName)
                EventType.CONVERSATION_RENAMED -> String.format(context.getString(R.string.event_conversation_renamed), user?.getDisplayName().orEmpty(), event.conversationName)
                EventType.CONVERSATION_DESCRIPTION_CHANGED -> {
                    if (event.conversationDescription.isNotNullOrBlank()) {
                        String.format(context.getString(R.string.changed_group_description), user?.getDisplayName().orEmpty())
                    } else {
                        String.format(context.getString(R.string.removed_group_description), user?.getDisplayName().orEmpty())
                    }
                }
                EventType.CONVERSATION_DELETED -> String.format(context.getString(R.string.event_conversation_deleted), user?.getDisplayName().orEmpty())
                EventType.CONVERSATION_PICTURE_CHANGED -> String.format(context.getString(R.string.event_conversation_picture_change), user?.getDisplayName().orEmpty())
                EventType.CONVERSATION_MESSAGE_PINNED -> String.format(context.getString(R.string.pinned_message_in_this_chat), user?.getDisplayName().orEmpty())
                EventType.CONVERSATION_MESSAGE_UNPINNED -> String.format(context.getString(R.string.unpinned_message_in_this_chat), user?.getDisplayName().orEmpty())
                // Same text in both branches, independent of who acted.
                EventType.NEW_CONTACT_ADDED -> String.format(context.getString(R.string.new_contact_added), context.getString(R.string.app_name))
                EventType.CUSTOM_TEXT -> event.customText ?: String.format(context.getString(R.string.unknown_type_error), context.packageName, context.getString(R.string.app_name))
                else -> String.format(context.getString(R.string.unknown_type_error), context.packageName, context.getString(R.string.app_name))
            }
        }
    }

    /**
     * attachmentType is always EVENT here, so that check never decides the result; because Event
     * equality skips the description, attachments differing only there compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EventAttachment) return false
        if (userId != other.userId) return false
        if (eventType != other.eventType) return false
        if (event != other.event) return false
        if (attachmentType != other.attachmentType) return false
        return true
    }

    /**
     * Hashes the type through its typeName; since the type is fixed, this adds the same amount to
     * every instance.
     */
    override fun hashCode(): Int {
        var result: Int = userId.hashCode()
        result = 31 * result + eventType.hashCode()
        result = 31 * result + event.hashCode()
        result = 31 * result + attachmentType.typeName.hashCode()
        return result
    }
}
