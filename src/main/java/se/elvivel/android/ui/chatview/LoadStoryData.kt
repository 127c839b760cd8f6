/*
 * Syncs the story behind each story-reply attachment on the IO dispatcher, one after another,
 * using the attachment text as the story ID and skipping attachments whose text is null.
 */
package se.elvivel.android.ui.chatview

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import se.elvivel.android.domain.attachments.StoryReplyAttachment

internal class LoadStoryData(
        private val attachments: List<StoryReplyAttachment>,
        private val viewModel: ChatViewModel) {
    suspend operator fun invoke() {
        withContext(Dispatchers.IO) {
            attachments.forEach {
                it.text?.let { storyId -> viewModel.storiesRepository.syncStory(storyId) }
            }
        }
    }
}
