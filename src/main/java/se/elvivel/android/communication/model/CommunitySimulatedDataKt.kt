/*
 * Maps the reaction keys used in simulated community JSON to emoji strings, and mergeReactionData
 * drops any key not listed here.
 */
@file:JvmName("CommunitySimulatedDataKt")

package se.elvivel.android.communication.model

val reactionEmojis = mapOf(
    "thumb_up" to "\uD83D\uDC4D",
    "thumb_down" to "\uD83D\uDC4E",
    "party_popper" to "\uD83C\uDF89",
    "pray" to "\uD83D\uDE4F",
    "palms_up" to "\uD83E\uDD32",
    "rolling_laughing" to "\uD83E\uDD23",
    "smiling_with_hearths" to "\uD83E\uDD70",
    "astonished" to "\uD83D\uDE32",
    "crying" to "\uD83D\uDE22",
    "heart" to "\u2764"
)
