/*
 * Defines reaction emoji strings as UTF-16 escapes and two lists of them: the two thumb reactions,
 * and all ten in a fixed order.
 */
package se.elvivel.android.util

const val EMOJI_REACTION_THUMBS_UP = "\uD83D\uDC4D"
const val EMOJI_REACTION_THUMBS_DOWN = "\uD83D\uDC4E"
const val EMOJI_REACTION_PRAY = "\uD83D\uDE4F"
const val EMOJI_REACTION_PALMS_UP = "\uD83E\uDD32"
const val EMOJI_REACTION_LAUGH = "\uD83E\uDD23"
const val EMOJI_REACTION_LOVE = "\uD83E\uDD70"
const val EMOJI_REACTION_SHOCK = "\uD83D\uDE32"
const val EMOJI_REACTION_SAD = "\uD83D\uDE22"
const val EMOJI_REACTION_PARTY = "\uD83C\uDF89"
const val EMOJI_REACTION_HEART = "\u2764"

val thumbReactionEmojis = listOf(
    EMOJI_REACTION_THUMBS_UP,
    EMOJI_REACTION_THUMBS_DOWN,
)

/**
 * Callers get reactions in this order, with the two thumb reactions first.
 */
val allReactionEmojis = listOf(
    EMOJI_REACTION_THUMBS_UP,
    EMOJI_REACTION_THUMBS_DOWN,
    EMOJI_REACTION_PRAY,
    EMOJI_REACTION_PALMS_UP,
    EMOJI_REACTION_LAUGH,
    EMOJI_REACTION_LOVE,
    EMOJI_REACTION_SHOCK,
    EMOJI_REACTION_SAD,
    EMOJI_REACTION_PARTY,
    EMOJI_REACTION_HEART,
)
