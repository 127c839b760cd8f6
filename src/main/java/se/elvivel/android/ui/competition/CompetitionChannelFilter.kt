/*
 * Keeps only the competitor channels whose competitor name contains the query, ignoring case; a
 * blank query returns the list unchanged.
 */
package se.elvivel.android.ui.competition

import se.elvivel.android.db.entity.join.ChannelCompetitorDataDbJoin

internal fun filterCompetitionChannels(
    channels: List<ChannelCompetitorDataDbJoin>,
    query: String
): List<ChannelCompetitorDataDbJoin> {
    return if (query.isBlank()) {
        channels
    } else {
        channels.filter { it.competitorEntity.competitor.name.contains(query, true) }
    }
}
