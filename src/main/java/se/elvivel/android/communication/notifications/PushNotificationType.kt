/*
 * Enumerates the kinds of push notification, each paired with an event name where one exists.
 * eventName holds the event string for the event-driven kinds and is null for the others. The
 * empty companion object gives Kotlin a target for companion extension functions.
 */
package se.elvivel.android.communication.notifications

enum class PushNotificationType(
        val eventName: String?
) {
    /**
     * These five kinds have a null eventName, so comparing eventName with a non-null event string
     * can never select them.
     */
    MESSAGE(null),
    PING(null),
    UNKNOWN(null),
    ONE_SIGNAL(null),
    MARKETING_FCM(null),
    REACTION("reaction_added"),
    CHANNEL_POST_REACTION("channel_post_reaction_added"),
    MESSAGE_DELETED("messages_deleted"),
    COMMUNITY_DELETED("community_deleted"),
    COMMUNITY_ADMIN_ADDED("community_admin_added"),
    COMMUNITY_ADMIN_CHANGED("community_admin_changed"),
    COMMUNITY_ADMIN_REMOVED("community_admin_removed"),
    CHANNEL_ADMIN_ADDED("channel_admin_added"),
    CHANNEL_ADMIN_REMOVED("channel_admin_removed"),
    CHANNEL_POST_COMMENT_ADDED("channel_post_comment_added"),
    CHANNEL_ADMIN_UPDATED("channel_admin_updated"),

    /**
     * The competition kinds, each tied to one competition event string.
     */
    COMPETITION_SUBMISSION_VOTED("competition_submission_voted"),
    COMPETITION_STAGE_FINISHED_VOTERS("competition_stage_finished_voters"),
    COMPETITION_SUBMISSION_ADDED("competition_submission_added"),
    COMPETITION_STAGE_FINISHED("competition_stage_finished"),
    COMPETITION_CERTIFICATE_CREATED("competition_certificate_created"),

    /**
     * The story kinds follow the same pattern of one event string per kind.
     */
    STORY_ADDED_TO_FEED("story_added_to_feed"),
    STORY_REMOVED_FROM_FEED("story_removed_from_feed"),
    STORY_REACTION_ADDED("story_reaction_added"),
    STORY_ARCHIVED("story_archived");

    companion object
}
