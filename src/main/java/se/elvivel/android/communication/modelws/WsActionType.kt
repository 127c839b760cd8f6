/*
 * Pairs each socket action constant with the wire string the server sends. The groups cover
 * conversations and messages, connection control, users, reactions, communities and channels,
 * competitions and stories. Constant names often differ from their wire strings, for example
 * ConversationDeleted and deleted_conversation, so any mapping from incoming text must go through
 * wireName and not through the enum names.
 */
package se.elvivel.android.communication.modelws

/**
 * wireName must match the socket text exactly, including case and punctuation.
 */
enum class WsActionType(val wireName: String) {
    ConversationMessage("conversation_message"),
    ConversationMessageUpdate("conversation_message_update"),
    /**
     * DLR2 appears in the Kotlin name, but the wire name is message_dlr2, without the conversation
     * prefix.
     */
    ConversationMessageDLR2("message_dlr2"),
    ConversationAddUser("conversation_add_user"),
    ConversationEdit("conversation_edit"),
    ConversationEditUser("conversation_edit_user"),
    ConversationRemovedUser("conversation_removed_user"),
    ConversationDeleted("deleted_conversation"),
    ConversationReactivated("reactivated_conversation"),
    ConversationSettingUpdated("conversation_settings"),
    UserUpdated("user_updated"),
    SelfEvent("self_event"),
    Ping("ping"),
    DlrSelfSync("self_dlr_sync"),
    SocketLoaded("socket_loaded"),
    PackageIdSync("package_id_sync"),
    Presence("presence"),
    /**
     * This is the only wire name here that uses a hyphen instead of an underscore, so a lookup
     * that normalises separators would miss it.
     */
    FeatureToggle("feature-toggle"),
    ConversationCreateWarmup("conversation_create_warmup"),
    ConversationMessageDelete("conversation_message_delete"),
    PinnedConversation("pinned_conversation"),
    UnpinnedConversation("unpinned_conversation"),
    /**
     * On the wire, starred and unstarred correspond to adding a message to favourites and removing
     * it.
     */
    AddToFavoriteMessage("starred_message"),
    RemoveFromFavoriteMessage("unstarred_message"),
    AddedAttachmentHistory("added_attachment_history"),
    PinnedMessage("conversation_pinned_message"),
    UnpinnedMessage("conversation_unpinned_message"),

    Pong("pong"),

    /**
     * The wire name ends in setting, whereas ChannelMuteType further down uses settings_changed.
     */
    MuteType("conversation_mute_setting"),

    UserBlocked("user_blocked"),
    UserUnblocked("user_unblocked"),

    ReactionsChanged("reactions_changed"),

    CommunityDeleted("community_deleted"),
    CommunityCreated("community_created"),
    CommunityUpdated("community_updated"),
    CommunityMemberRemoved("community_member_removed"),
    CommunityMemberAdded("community_member_added"),

    ChannelDeleted("channel_deleted"),
    ChannelCreated("channel_created"),
    ChannelUpdated("channel_updated"),
    CommunityMemberUpdated("community_member_updated"),
    ChannelAdminAdded("channel_admin_added"),
    ChannelAdminUpdated("channel_admin_updated"),
    ChannelAdminRemoved("channel_admin_removed"),
    ChannelPostCreated("channel_post_created"),
    ChannelPostCommentAdded("channel_post_comment_added"),
    ChannelMemberAdded("channel_member_added"),
    ChannelMemberRemoved("channel_member_removed"),
    InboxChannelAdded("inbox_channel_added"),
    ChannelMuteType("channel_mute_settings_changed"),

    CompetitionStageFinished("competition_stage_finished"),
    CompetitionSubmissionAdded("competition_submission_added"),
    CompetitionSubmissionVoted("competition_submission_voted"),

    StoryCreated("story_created"),
    StoryAddedToFeed("story_added_to_feed"),
    StoryRemovedFromFeed("story_removed_from_feed"),
    StoryDeleted("story_deleted"),
    StoryViewed("story_viewed"),
    StoryReactionAdded("story_reaction_added"),
    StoryReactionRemoved("story_reaction_removed"),
    StoryArchived("story_archived"),
    /**
     * The wire name refers to msisdn verification, which a search for "verified" alone would not
     * find.
     */
    UserVerified("user_msisdn_verified"),
    UserUnregistered("user_unregistered"),

    Unknown("unknown");

    /**
     * The companion is empty, but it still lets extension functions be declared on
     * WsActionType.Companion.
     */
    companion object
}
