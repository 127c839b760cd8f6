/*
 * Lists the three kinds of space a CommunitySpaceEntity row can have.
 */
package se.elvivel.android.db.entity

enum class CommunitySpaceType {
    HIGHLIGHTED, CURATED, SUGGESTED
}
