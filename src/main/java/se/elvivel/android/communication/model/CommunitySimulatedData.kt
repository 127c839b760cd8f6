/*
 * Overlays simulated community figures onto real data, reading them once from the
 * community_simulated_data remote config JSON at construction. The parsed entries are indexed into
 * two maps, one by chat id and one by message id, and the merge methods read from these.
 * mergeCommunityData adds simulated members to a community, and mergeReactionData adds simulated
 * reaction counts to messages of simulated chats. Parsing errors are logged and reported, which
 * leaves the maps empty or partly filled, so merges add nothing for entries that are missing.
 */
package se.elvivel.android.communication.model

import org.joda.time.DateTime
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.di.createGson
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageBuilder
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.ReactionData
import se.elvivel.android.repository.ReactionUsers
import se.elvivel.android.util.Logcat

class CommunitySimulatedData(gate: FeatureGate) {
    private val communityDataByChatId = HashMap<Long, SimulatedCommunityData>()
    /**
     * Keyed by remote message id across all communities, so a repeated message id keeps the last
     * entry read.
     */
    private val reactionsByMessageId = HashMap<Long, SimulatedCommunityReactions>()

    private var simulatedData: SimulatedCommunitiesListData? = null

    init {
        try {
            if (simulatedData == null) {
                val json = gate.remoteConfig.getJsonValue("community_simulated_data")
                simulatedData = createGson().fromJson(
                    json.toString(),
                    SimulatedCommunitiesListData::class.java
                )
                Logcat.logd("[SIMULATED] $json")
                communityDataByChatId.clear()
                reactionsByMessageId.clear()

                simulatedData?.data?.forEach {
                    communityDataByChatId[it.chatID] = it

                    it.reactions.forEach { reaction ->
                        reactionsByMessageId[reaction.messageID] = reaction
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            ExceptionReporter.recordException("Invalid CommunitySimulatedData JSON", ex)
        }
    }


    fun mergeCommunityData(community: CommunityEntity?): CommunityEntity? {
        if (community == null) return null
        try {
            // Simulated entries are matched by the community's announcements chat id. Example: 120
            // real members plus 30 simulated returns a copy with 150.
            val data = communityDataByChatId[community.announcementsConvId]
            data?.let {
                return community.withMembersCount(community.membersCount + it.membersCount)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            ExceptionReporter.recordException("Failed to MergeCommunityData", ex)
        }
        return community
    }

    fun mergeReactionData(message: Message): Message {
        val reactionsToMerge = message.reactions.toMutableList()

        try {
            // Reactions are added only for messages in a chat listed in the simulated data.
            if (communityDataByChatId[message.chatId.value] != null) {
                val simulatedData = reactionsByMessageId[message.messageIds.remoteServerId]

                if (simulatedData != null) {
                    // Keys without a reactionEmojis entry are dropped, as are counts below 2. For
                    // example, thumb_up=5, unknown=9 and heart=1 leave only the thumb_up emoji
                    // with 5.
                    val reactions = simulatedData.data
                        .associate { reactionEmojis[it.key] to it.value }
                        .filterNot { it.key == null }
                        .filter { it.value >= 2 }
                        .entries.toSet()

                    reactions.forEach { (unicode, usersCount) ->
                        reactionsToMerge.add(
                            ReactionUsers(unicode!!, List(usersCount) {
                                ReactionData(
                                    userStId = "simulated_user",
                                    setAt = DateTime.now(),
                                    user = null
                                )
                            })
                        )
                    }
                }
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
            ExceptionReporter.recordException("Failed to MergeReactionData", ex)
            // On any failure the original message is returned without the regrouping below.
            return message
        }

        val builder = MessageBuilder.copyOf(message)
        // Grouping by emoji merges simulated users into a real reaction of the same emoji: 3 real
        // plus 5 simulated becomes one entry with 8 users.
        builder.reactions = reactionsToMerge.groupBy { it.unicode }
            .map { (emoji, users) -> ReactionUsers(emoji, users.map { it.users }.flatten()) }
        return Message(builder)
    }

    companion object {
        /**
         * Rebuilds the entity with every listed field copied and only membersCount replaced.
         */
        private fun CommunityEntity.withMembersCount(membersCount: Int) = CommunityEntity(
            id = id,
            announcementsConvId = announcementsConvId,
            announcementsCount = announcementsCount,
            description = description,
            isJoined = isJoined,
            isVerified = isVerified,
            membersCount = membersCount,
            commentsCount = commentsCount,
            communityName = communityName,
            avatarThumbnailUrl = avatarThumbnailUrl,
            avatarImageUrl = avatarImageUrl,
            coverThumbnailUrl = coverThumbnailUrl,
            coverImageUrl = coverImageUrl,
            isSystem = isSystem,
            announcementsChannelId = announcementsChannelId,
            competitionId = competitionId,
            communityShareLink = communityShareLink,
            isPromoted = isPromoted
        )
    }
}
