package se.elvivel.android.db.converter

import androidx.room.TypeConverter
import se.elvivel.android.domain.MuteTypeV2

/**
 * Column must be non-null; parsing rules live in MuteTypeV2.fromValue.
 */
object MuteTypeConverter {
    @JvmStatic
    @TypeConverter
    fun fromValue(value: String): MuteTypeV2 = MuteTypeV2.fromValue(value)
}
