/*
 * Holds one competition entry's row data, including its like and winner flags and the channel
 * tapped rows open.
 */
package se.elvivel.android.ui.community.page

import se.elvivel.android.db.entity.ChannelEntity

data class CompetitionItem(
    val id: String,
    val title: String,
    val type: CompetitionItemType = CompetitionItemType.Item,
    val likesCount: Int,
    val avatarImageUrl: String?,
    val isWinner: Boolean,
    val isLiked: Boolean,
    val isCompleted: Boolean,
    val channelEntity: ChannelEntity
)
