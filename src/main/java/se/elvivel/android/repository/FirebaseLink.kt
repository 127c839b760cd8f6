/*
 * Sealed set of link destinations; each subclass holds only the identifiers for one kind of
 * target, so a `when` over FirebaseLink can be exhaustive.
 */
package se.elvivel.android.repository

sealed class FirebaseLink {
    data class ChatLink(val chatId: Long, val messageId: Long): FirebaseLink()

    data class ChannelLink(val channelId: String): FirebaseLink()

    data class CommunityLink(val communityId: String): FirebaseLink()

    data class CommunityCompetitionLink(val communityId: String): FirebaseLink()

    data class ChannelCompetitionLink(val channelId: String): FirebaseLink()

    data class AiPersonaLink(val aiPersonaID: String): FirebaseLink()
}
