/*
 * Story drafts keyed by a Long id: either a video with its URI or a photo with an optional
 * background.
 */
package se.elvivel.android.ui.stories.create

import android.net.Uri

sealed class CreateStoryData(
    open val id: Long
) {

    data class VideoStory(
        override val id: Long,
        val videoUri: Uri,
    ) : CreateStoryData(id)

    data class PhotoStory(
        override val id: Long,
        val uriBackground: Uri?
    ) : CreateStoryData(id)

}
