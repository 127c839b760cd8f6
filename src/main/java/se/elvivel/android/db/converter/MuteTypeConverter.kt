package se.elvivel.android.db.converter

import androidx.room.TypeConverter
import se.elvivel.android.domain.MuteTypeV2

/**
 * Column must be non-null; the stored text is the MuteTypeV2 key (MuteTypeV2.fromKey parses it).
 */
object MuteTypeConverter {
    @JvmStatic
    @TypeConverter
    fun fromValue(value: String): MuteTypeV2 = MuteTypeV2.fromKey(value)

    @JvmStatic
    @TypeConverter
    fun getKey(type: MuteTypeV2): String = type.key
}
