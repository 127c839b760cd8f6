/*
 * Immutable domain model of one story. It is Serializable, so every property type must serialize
 * too.
 */
package se.elvivel.android.repository

import java.io.Serializable
import org.joda.time.DateTime
import se.mitarix.doodle.core.doodle.Doodle
import se.elvivel.android.ui.stories.create.StoryPrivacy

/**
 * viewsCount is nullable, so a missing count stays distinct from zero.
 */
data class Story(
    val storyId: String,
    val createdAt: DateTime,
    val storyType: StoryType,
    val storyUrl: String,
    val storyUrlPreview: String,
    val isStorySeen: Boolean,
    val viewsCount: Long?,
    val reactions: List<String>,
    val privacy: StoryPrivacy,
    val metadata: List<Doodle.MetaDataStory>
) : Serializable
