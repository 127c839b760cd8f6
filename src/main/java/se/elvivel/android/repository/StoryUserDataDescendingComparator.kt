/*
 * Orders story users newest first by their latest story creation time.
 */
package se.elvivel.android.repository

class StoryUserDataDescendingComparator : Comparator<StoryUserData> {
	override fun compare(o1: StoryUserData?, o2: StoryUserData?): Int {
		fun List<Story>.latestMillis() = mapNotNull { it.createdAt?.millis }
			.maxOrNull()
		// Arguments are swapped to reverse the order; null latest times rank lowest, so they sort
		// last.
		return compareValues(
			o2?.userStories?.latestMillis(),
			o1?.userStories?.latestMillis()
		)
	}
}
