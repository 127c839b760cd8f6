/*
 * Each collect collects the source again through FirstOrderedStoryCollector, so the caller
 * receives one first-ordered story user per source list.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FirstOrderedStoryFlow(
	private val source: Flow<List<StoryUserData>>,
	private val repository: StoriesRepository
) : Flow<StoryUserData> {
	override suspend fun collect(collector: FlowCollector<StoryUserData>) {
		source.collect(FirstOrderedStoryCollector(collector, repository))
	}
}
