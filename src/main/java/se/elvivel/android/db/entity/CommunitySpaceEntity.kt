/*
 * Places a community into one space type, with an order value.
 */
package se.elvivel.android.db.entity

import androidx.room.Entity

@Entity
data class CommunitySpaceEntity(

    val communityId:String,
    val type: CommunitySpaceType,
    val order: Int,
)
