/*
 * Saves viewer statistics for the one story fixed by storyId at construction. It first writes a
 * member row for each viewer, then replaces that story's viewer reactions through
 * replaceCommunityMembers.
 */
package se.elvivel.android.repository

import se.elvivel.android.db.entity.MemberEntityUpdate
import se.elvivel.android.db.entity.StoryUserReactionEntity
import se.elvivel.android.domain.api.StoryStatsApi

private class UpdateStoryStats(
    private val repository: StoriesRepository,
    private val storyId: String,
): suspend (StoryStatsApi) -> Unit {

    override suspend operator fun invoke(storyStatsApi: StoryStatsApi) {
        repository.dao.run {
            // Writes a member row for every user in userStats, including those dropped below for
            // lacking viewedAt.
            insertReactionsList(storyStatsApi.userStats.map { userStats ->
                MemberEntityUpdate(
                    userStats.user.id,
                    displayName = userStats.user.name,
                    avatarUrl = userStats.user.avatarUrl
                )
            })
            replaceCommunityMembers(storyId,
                storyStatsApi.userStats.mapNotNull {
                    // Skips entries without viewedAt; for example, three users with one null
                    // viewedAt yield two reaction rows.
                    val viewedAt = it.viewedAt ?: return@mapNotNull null
                    StoryUserReactionEntity(
                        storyId,
                        userId = it.user.id,
                        reactions = it.reactions?.joinToString("") ?: "",
                        viewedAt = viewedAt
                    )
                }
            )
        }
    }
}
