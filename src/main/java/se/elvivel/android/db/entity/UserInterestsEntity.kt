/*
 * Room table of interests, keyed by interestId, each with a display name.
 */
package se.elvivel.android.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class UserInterestsEntity(
    @PrimaryKey val interestId: String,
    val interestName: String
)
