/*
 * Pairs a user occupation row with every variant row whose userOccupationId equals its id; Room
 * loads the variants in a second query.
 */
package se.elvivel.android.db.entity.join

import androidx.room.Embedded
import androidx.room.Relation
import se.elvivel.android.db.entity.UserOccupationEntity
import se.elvivel.android.db.entity.UserOccupationVariantEntity

class OccupationVariantDbJoin (
    @Embedded
    val occupation: UserOccupationEntity,
    @Relation(
        parentColumn = "id",
        entityColumn = "userOccupationId"
    )
    val variants: List<UserOccupationVariantEntity>
)
