/*
 * Rows of the story archive grid: a Media row wraps one Story, a Header row carries a date in
 * seconds.
 */
package se.elvivel.android.story

import se.elvivel.android.repository.Story

sealed class StoryArchiveItem {

    abstract val id: String

    data class Media(
        override val id: String,
        val story: Story
    ) : StoryArchiveItem()

    data class Header(
        override val id: String,
        val dateTimestampSeconds: Long
    ) : StoryArchiveItem()
}
