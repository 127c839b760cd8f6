/*
 * Room table of occupation variants keyed by occupationVariantId; each row names its parent
 * occupation through occupationId, with no foreign key declared.
 */
package se.elvivel.android.db.entity

import androidx.room.Entity

@Entity(primaryKeys = ["occupationVariantId"])
data class UserOccupationVariantEntity(
    val occupationVariantId: String,
    val occupationVariantName: String,
    val occupationId: String
)
