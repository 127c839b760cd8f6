/*
 * Turns a finished file upload into a created story. The constructor fixes the repository, the
 * visibility choice and the layer metadata for one upload.
 */
package se.elvivel.android.repository

import se.elvivel.android.domain.api.SendStoriesApi
import se.elvivel.android.domain.api.StoryApi
import se.elvivel.android.domain.api.StoryMetadataApi
import se.elvivel.android.domain.api.UploadFileResponseApi
import se.elvivel.android.ui.stories.create.StoryVisibilitySelection
import se.elvivel.librarynetwork.api.ResultApi
import se.elvivel.librarynetwork.api.map

class UploadStoryLambda(
    private val repository: StoriesRepository,
    private val selection: StoryVisibilitySelection,
    private val metadata: StoryMetadataApi
) {

    /**
     * Sends the uploaded file id, the privacy, the excluded viewers and the metadata to
     * createStory. It then maps the result through storyWrapper. Viewers with a null rawName are
     * left out of the excluded list.
     */
    suspend operator fun invoke(response: UploadFileResponseApi): ResultApi<StoryApi> {
        return repository.supertextServiceApi.createStory(
            SendStoriesApi(
                storyPostId = response.file.id,
                storyPrivacy = selection.privacy,
                excludedUsers = selection.privateViewers.mapNotNull { it.rawName },
                metadata = metadata
            )
        ).map(repository.storyWrapper())
    }
}
