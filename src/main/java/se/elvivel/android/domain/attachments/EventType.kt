/*
 * Lists the kinds of conversation events, each with its apiName string; several apiName values
 * differ in wording from their constant, for example CONVERSATION_DELETED uses
 * deleted_conversation.
 */
package se.elvivel.android.domain.attachments

enum class EventType(val apiName: String) {
    UNKNOWN("unknown"),
    CUSTOM_TEXT("custom_text"),
    USER_ADDED("user_added"),
    USER_REMOVED("user_removed"),
    USER_RENAMED("user_renamed"),
    CONVERSATION_RENAMED("conversation_renamed"),
    CONVERSATION_DESCRIPTION_CHANGED("conversation_description_changed"),
    CONVERSATION_DELETED("deleted_conversation"),
    CONVERSATION_PICTURE_CHANGED("conversation_picture_change"),
    CONVERSATION_MESSAGE_PINNED("conversation_pinned_message"),
    CONVERSATION_MESSAGE_UNPINNED("conversation_unpinned_message"),
    NEW_CONTACT_ADDED("conversation_user_registered");

    companion object
}
