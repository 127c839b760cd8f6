/*
 * Orders story views by viewer user name in ascending order, comparing o1 before o2.
 */
package se.elvivel.android.story

import se.elvivel.android.repository.OwnStoryViewsData

internal class ViewerNameComparator: Comparator<OwnStoryViewsData> {
    override fun compare(o1: OwnStoryViewsData, o2: OwnStoryViewsData) = compareValues(o1.viewerUserName, o2.viewerUserName)
}
