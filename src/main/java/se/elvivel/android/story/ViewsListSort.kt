/*
 * Lists the orders in which the story views list can be sorted.
 */
package se.elvivel.android.story

enum class ViewsListSort {
    Alphabetically, ByReaction,
    ByViewTime
}
