/*
 * Flattens a StoryApi into a StoryEntity, keeping only the author's id and joining the reactions
 * with no separator, so ["a","b"] becomes "ab" and null becomes an empty string.
 */
package se.elvivel.android.domain.api

import se.elvivel.android.db.entity.StoryEntity

fun StoryApi.toStoryEntity() = StoryEntity(
    this.id,
    this.author.id,
    this.content.type,
    this.content.url,
    this.content.previewUrl,
    (this.reactions ?: emptyList<String>()).joinToString(""),
    this.privacy,
    this.createdAt,
    this.activeTill,
    this.viewedAt,
    this.statsSummary?.viewsCount,
    true
)
