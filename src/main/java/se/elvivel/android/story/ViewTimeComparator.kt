/*
 * Orders story views by view timestamp, newest first, because o2 is compared before o1.
 */
package se.elvivel.android.story

import se.elvivel.android.repository.OwnStoryViewsData

internal class ViewTimeComparator: Comparator<OwnStoryViewsData> {
    override fun compare(o1: OwnStoryViewsData, o2: OwnStoryViewsData) = compareValues(o2.viewTimestampSeconds, o1.viewTimestampSeconds)
}
