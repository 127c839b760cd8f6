/*
 * Passes each emitted list through repository.orderStoriesByTimestampAndSeenStatus and forwards
 * the returned list to the downstream collector, one emission per upstream list.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.FlowCollector

class ActiveStoriesOrderedCollector(
    private val collector: FlowCollector<List<StoryUserData>>,
    private val repository: StoriesRepository
): FlowCollector<List<StoryUserData>> {
    override suspend fun emit(value: List<StoryUserData>) {
        val unorderedStories = value
        val orderedStories = repository.orderStoriesByTimestampAndSeenStatus(unorderedStories)
        collector.emit(orderedStories)
    }
}
