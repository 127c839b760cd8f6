/*
 * Reduces each emitted list to the single entry the repository orders first, sending one value
 * downstream per list.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.FlowCollector

class FirstOrderedStoryCollector(
	private val downstream: FlowCollector<StoryUserData>,
	private val repository: StoriesRepository
) : FlowCollector<List<StoryUserData>> {
	override suspend fun emit(value: List<StoryUserData>) {
		downstream.emit(
			repository.orderStoriesByTimestampAndSeenStatus(value).first()
		)
	}
}
