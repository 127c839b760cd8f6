/*
 * A width and height pair read from the JSON keys "width" and "height" through Gson annotations,
 * compared and hashed by value.
 */
package se.elvivel.librarycurrentuser

import com.google.gson.annotations.SerializedName

class Dimensions {
    @SerializedName("width")
    private var width: Int = 0

    @SerializedName("height")
    private var height: Int = 0

    override fun toString(): String {
        return "Dimensions(width=$width, height=$height)"
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is Dimensions) return false
        if (width != o.width) return false
        return height == o.height
    }

    /**
     * Combines the two values, e.g. width 2 and height 3 give 31 * 2 + 3 = 65.
     */
    override fun hashCode(): Int {
        var hashCode = width
        hashCode = 31 * hashCode + height
        return hashCode
    }
}
