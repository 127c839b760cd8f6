/*
 * Sorts stories newest first by swapping the arguments. A null story throws.
 */
package se.elvivel.android.repository

class StoryDescendingComparator : Comparator<Story> {
    override fun compare(first: Story?, second: Story?): Int {
        return compareValues(second!!.createdAt.millis, first!!.createdAt.millis)
    }
}
