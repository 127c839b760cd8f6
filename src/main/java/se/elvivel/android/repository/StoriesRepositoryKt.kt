/*
 * Converts a joined database story row into the domain Story. The content type picks image or
 * video, a stored view time marks it seen, and splitCodePoints splits the reaction string into a
 * list. Each joined entry becomes one metadata layer holding four corner points and a link widget.
 */
package se.elvivel.android.repository

import se.mitarix.doodle.core.doodle.Doodle
import se.mitarix.doodle.core.gizmo.ObjectLayer
import se.mitarix.doodle.core.text.TextLayer
import se.elvivel.android.db.entity.join.StoryDbJoin
import se.elvivel.android.util.extensions.splitCodePoints

fun StoryDbJoin.toStory(): Story {
    // Any content type starting with "video", for example "video/mp4", gives VIDEO. Everything
    // else, including an empty string, gives IMAGE.
    val type = if (story.contentType.startsWith("video")) StoryType.VIDEO else StoryType.IMAGE
    // A null viewedAt means unseen. Any stored time counts as seen.
    val isSeen = story.viewedAt != null
    val reactions = story.myReaction.splitCodePoints()
    // Entries keep their order, and layerIndex becomes zIndex. An empty entry list gives empty
    // metadata.
    val metadata = entries.map { entry ->
        Doodle.MetaDataStory(
            zIndex = entry.layerIndex,
            percentPosition = ObjectLayer.PercentPosition(
                leftTopPercent = ObjectLayer.CornerPoint(
                    x = entry.topLeftCornerX,
                    y = entry.topLeftCornerY
                ),
                rightTopPercent = ObjectLayer.CornerPoint(
                    x = entry.topRightCornerX,
                    y = entry.topRightCornerY
                ),
                leftBottomPercent = ObjectLayer.CornerPoint(
                    x = entry.bottomLeftCornerX,
                    y = entry.bottomLeftCornerY
                ),
                rightBottomPercent = ObjectLayer.CornerPoint(
                    x = entry.bottomRightCornerX,
                    y = entry.bottomRightCornerY
                )
            ),
            widget = TextLayer.WidgetType.Link(entry.link)
        )
    }
    return Story(
        storyId = story.id,
        createdAt = story.createdAt,
        storyType = type,
        storyUrl = story.contentUrl,
        storyUrlPreview = story.previewUrl,
        isStorySeen = isSeen,
        viewsCount = story.viewsCount,
        reactions = reactions,
        privacy = story.storyPrivacy,
        metadata = metadata
    )
}
