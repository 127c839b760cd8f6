/*
 * Room row pairing a feature name with an integer value.
 */
package se.elvivel.android.db.entity

import androidx.room.Entity

@Entity
data class AppFeatureDbEntity(
    val name: String,
    val value: Int
) {
    companion object
}
