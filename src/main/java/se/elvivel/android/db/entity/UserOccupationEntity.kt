/*
 * Room table of occupations, keyed by occupationId, each with a name.
 */
package se.elvivel.android.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class UserOccupationEntity(
    @PrimaryKey val occupationId: String,
    val occupationName: String
)
