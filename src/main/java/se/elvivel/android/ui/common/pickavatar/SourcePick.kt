/*
 * Names five image targets: user, group, channel and community avatars, and the community cover.
 */
package se.elvivel.android.ui.common.pickavatar

enum class SourcePick {
    GROUP_AVATAR,
    USER_AVATAR,
    COMMUNITY_COVER,
    COMMUNITY_AVATAR,
    CHANNEL_AVATAR,
}
