/*
 * Wraps a latitude and longitude pair as a location attachment. The pair lives in the serializable
 * nested LocationData, and the outer equals and hashCode build on its value equality.
 */
package se.elvivel.android.domain.attachments

import java.io.Serializable

open class LocationAttachment(val locationData: LocationData) : Attachment {

    /**
     * Final, so subclasses of this open class still report LOCATION.
     */
    final override val type = AttachmentType.LOCATION

    class LocationData(val latitude: Double, val longitude: Double) : Serializable {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is LocationData) return false

            // Double.compareTo treats NaN as equal to NaN and 0.0 as different from -0.0, which
            // matches how Double.hashCode behaves.
            if (latitude.compareTo(other.latitude) != 0) return false
            if (longitude.compareTo(other.longitude) != 0) return false

            return true
        }

        override fun hashCode(): Int {
            var result = latitude.hashCode()
            result = 31 * result + longitude.hashCode()
            return result
        }

        override fun toString(): String {
            return "LocationData(lat=$latitude, lng=$longitude)"
        }
    }

    final override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Matching on the runtime class means a subclass instance never equals a plain
        // LocationAttachment.
        if (javaClass != other?.javaClass) return false

        other as LocationAttachment

        if (locationData != other.locationData) return false
        if (type != other.type) return false

        return true
    }

    final override fun hashCode(): Int {
        var result = locationData.hashCode()
        result = 31 * result + type.typeName.hashCode()
        return result
    }
}
