/*
 * Reads and writes Joda DateTime values as JSON strings for Gson, so one registration covers both
 * directions.
 */
package se.elvivel.librarynetwork.deserializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import org.joda.time.DateTime
import org.joda.time.format.ISODateTimeFormat
import java.lang.reflect.Type

class DateTimeDeserializer : JsonDeserializer<DateTime>, JsonSerializer<DateTime> {
    override fun deserialize(jsonElement: JsonElement, type: Type, jsonDeserializationContext: JsonDeserializationContext): DateTime {
        // The DateTime constructor parses ISO 8601 text; a JSON element that is not a string
        // throws.
        return DateTime(jsonElement.asString)
    }

    /**
     * ISODateTimeFormat.dateTime() prints the full form with milliseconds and zone offset.
     */
    override fun serialize(dateTime: DateTime?, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
            JsonPrimitive(dateTime?.let { ISODateTimeFormat.dateTime().print(it) })
}
