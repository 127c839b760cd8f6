/*
 * Orders story views by reaction count, most first, because o2 is compared before o1.
 */
package se.elvivel.android.story

import se.elvivel.android.repository.OwnStoryViewsData

internal class ReactionCountComparator: Comparator<OwnStoryViewsData> {
    override fun compare(o1: OwnStoryViewsData, o2: OwnStoryViewsData) = compareValues(o2.reactionsUnicodesList.size, o1.reactionsUnicodesList.size)
}
