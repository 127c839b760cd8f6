package se.elvivel.android.domain.api

import se.elvivel.android.db.entity.StoryEntity

/**
 * Reactions are joined with no separator, so ["a","b"] becomes "ab", and null becomes "".
 */
fun StoryApi.toStoryEntity() = StoryEntity(
    id = this.id,
    authorId = this.author.id,
    type = this.content.type,
    contentUrl = this.content.url,
    contentPreviewUrl = this.content.previewUrl,
    reactions = (this.reactions ?: emptyList<String>()).joinToString(""),
    privacy = this.privacy,
    createdAt = this.createdAt,
    activeTill = this.activeTill,
    viewedAt = this.viewedAt,
    viewsCount = this.statsSummary?.viewsCount,
    true
)
