/*
 * Tags list rows as items or headers, each with an integer view type.
 */
package se.elvivel.android.ui.community.page

sealed class CompetitionItemType(val viewType: Int) {
    object Item : CompetitionItemType(0)
    object Header : CompetitionItemType(1)
}
