/*
 * Wraps an upstream flow of StoryUserData lists so that every collection runs through an
 * ActiveStoriesOrderedCollector, giving downstream the repository-ordered lists.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ActiveStoriesOrderedFlow(
    private val upstream: Flow<List<StoryUserData>>,
    private val repository: StoriesRepository
): Flow<List<StoryUserData>> {
    override suspend fun collect(collector: FlowCollector<List<StoryUserData>>) {
        upstream.collect(ActiveStoriesOrderedCollector(collector, repository))
    }
}
