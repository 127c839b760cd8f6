/*
 * Turns a story's stored reactions into the views dialog data: each row becomes a viewer entry,
 * the list is sorted in the chosen order, and the story's view count and privacy are attached.
 */
package se.elvivel.android.story

import se.elvivel.android.db.entity.join.StoryReactionDbJoin
import se.elvivel.android.repository.OwnStoryViewsData
import se.elvivel.android.util.extensions.splitCodePoints

class StoryViewsBuilder {

    suspend operator fun invoke(dbJoin: StoryReactionDbJoin?, sort: ViewsListSort): StoryViewerViewModel.StoryViewsData {
        val storyViews = dbJoin?.reactions.orEmpty().map {
            // Times become whole seconds: a viewedAt of 1,234,567 ms gives 1234.
            OwnStoryViewsData(
                viewerUserId = it.memberEntity.memberId,
                viewerUserName = it.memberEntity.memberName,
                viewerUserAvatarUrl = it.memberEntity.avatarThumbnailUrl,
                viewTimestampSeconds = it.storyReaction.viewedAt.millis / 1000,
                reactionsUnicodesList = it.storyReaction.reactions.splitCodePoints()
            )
        }
        val sortedStoryList = when(sort) {
            ViewsListSort.Alphabetically -> storyViews.sortedBy { it.viewerUserName }
            // Viewers with at least one reaction come first, since true sorts above false in
            // descending order; the sort is stable, so each group keeps its incoming order.
            ViewsListSort.ByReaction -> storyViews.sortedByDescending { it.reactionsUnicodesList.isNotEmpty() }
            ViewsListSort.ByViewTime -> storyViews.sortedByDescending { it.viewTimestampSeconds }
        }
        // A null join gives an empty list, zero views and null privacy.
        return StoryViewerViewModel.StoryViewsData(
            sortedStoryList,
            dbJoin?.story?.viewsCount ?: 0L,
            dbJoin?.story?.storyPrivacy
        )
    }
}
