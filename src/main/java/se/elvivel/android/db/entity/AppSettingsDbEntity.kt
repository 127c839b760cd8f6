package se.elvivel.android.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One app setting (table app_setting), keyed by its name. */
@Entity
data class AppSettingsDbEntity(
    @PrimaryKey
    val name: String,
    val value: String,
)
