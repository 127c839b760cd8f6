/*
 * Room row recording a blocked user by user id and phone number.
 */
package se.elvivel.android.db.entity

import androidx.room.Entity

@Entity
data class BlockedUsersEntity(
    val userId: Long,
    val phoneNumber: String,
)
