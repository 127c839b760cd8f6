package se.elvivel.android.db.entity

import androidx.room.Entity

/** One app setting (table app_setting), keyed by its name. */
@Entity
data class AppSettingsDbEntity(
    val name: String,
    val value: String,
)
