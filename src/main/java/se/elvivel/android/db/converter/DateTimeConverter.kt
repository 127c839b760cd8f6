/*
 * Lets Room store Joda DateTime as epoch milliseconds and read it back, passing null through;
 * restored values carry the default time zone.
 */
package se.elvivel.android.db.converter

import androidx.room.TypeConverter
import org.joda.time.DateTime

object DateTimeConverter {
    @JvmStatic
    @TypeConverter
    fun toMillis(time: DateTime?): Long? = time?.millis

    @JvmStatic
    @TypeConverter
    fun fromMillis(value: Long?): DateTime? = value?.let { DateTime(it) }
}
