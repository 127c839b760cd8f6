/*
 * Turns each emitted list into archive rows. It uses only the first entry's stories, sorts them
 * newest first, and puts a day header before the first story of each calendar day.
 */
package se.elvivel.android.story

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.repository.StoryUserData

class StoryArchiveViewModelInitMap(val upstream: Flow<List<StoryUserData>>) :
    Flow<List<StoryArchiveItem>> {
    override suspend fun collect(collector: FlowCollector<List<StoryArchiveItem>>) {
        upstream.collect { upstreamItems ->
            val filterStartTime = upstreamItems[0].userStories.sortedByDescending {
                it.createdAt.millis
            }
            val items = mutableListOf<StoryArchiveItem>()
            filterStartTime.forEachIndexed { index, s ->

                val headers = if (
                    index == 0 ||
                    filterStartTime[index - 1].createdAt.dayOfYear() != s.createdAt.dayOfYear() ||
                    filterStartTime[index - 1].createdAt.year != s.createdAt.year
                ) listOf(
                    StoryArchiveItem.Header(
                        "header_${s.createdAt}",
                        s.createdAt.withTimeAtStartOfDay().millis / 1000
                    )
                ) else listOf()

                val item = StoryArchiveItem.Media(s.storyId, s)
                items += headers
                items += item
            }
            collector.emit(items)
        }
    }
}
