/*
 * A Gson-mapped list of location entries. Each entry carries center, ne and sw latitude and
 * longitude values, an ID, a long name and a short name, all kept as JSON strings. The four list
 * overrides only forward to ArrayList, so lookup and removal still match entries through
 * LocationCountryItem.equals.
 */
package se.elvivel.android.domain

import com.google.gson.annotations.SerializedName

class LocationCountry : ArrayList<LocationCountry.LocationCountryItem>() {

    override fun contains(element: LocationCountryItem): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: LocationCountryItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: LocationCountryItem): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: LocationCountryItem): Boolean {
        return super.remove(element)
    }

    /**
     * Gson fills the fields by reflection, using the snake_case key in each SerializedName. The
     * private setters and private fields block writes from Kotlin code. centerLat, centerLng and
     * getShortName are the only public reads.
     */
    class LocationCountryItem {

        @SerializedName("center_lat")
        lateinit var centerLat: String
            private set

        @SerializedName("center_lng")
        lateinit var centerLng: String
            private set

        @SerializedName("id")
        private lateinit var id: String

        @SerializedName("long_name")
        private lateinit var longName: String

        @SerializedName("ne_lat")
        private lateinit var neLat: String

        @SerializedName("ne_lng")
        private lateinit var neLng: String

        @SerializedName("short_name")
        private lateinit var shortName: String

        @SerializedName("sw_lat")
        private lateinit var swLat: String

        @SerializedName("sw_lng")
        private lateinit var swLng: String

        fun getShortName(): String = shortName

        /**
         * Compares all nine strings as text, so "59.3" and "59.30" differ. A key missing from the
         * JSON leaves its lateinit field unset, and equals, hashCode and toString then throw
         * UninitializedPropertyAccessException.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is LocationCountryItem) return false

            if (centerLat != other.centerLat) return false
            if (centerLng != other.centerLng) return false
            if (id != other.id) return false
            if (longName != other.longName) return false
            if (neLat != other.neLat) return false
            if (neLng != other.neLng) return false
            if (shortName != other.shortName) return false
            if (swLat != other.swLat) return false
            if (swLng != other.swLng) return false

            return true
        }

        /**
         * Combines the same nine fields as equals using the multiply-by-31 step, so equal items
         * always get equal hashes.
         */
        override fun hashCode(): Int {
            var result = centerLat.hashCode()
            result = 31 * result + centerLng.hashCode()
            result = 31 * result + id.hashCode()
            result = 31 * result + longName.hashCode()
            result = 31 * result + neLat.hashCode()
            result = 31 * result + neLng.hashCode()
            result = 31 * result + shortName.hashCode()
            result = 31 * result + swLat.hashCode()
            result = 31 * result + swLng.hashCode()
            return result
        }

        override fun toString(): String {
            return "LocationCountryItem(centerLat=$centerLat, centerLng=$centerLng, id=$id, longName=$longName, neLat=$neLat, neLng=$neLng, shortName=$shortName, swLat=$swLat, swLng=$swLng)"
        }

    }
}
