/*
 * Immutable width and height pair that compares by value, with a hash combining both. For example,
 * a 2x3 size hashes to 65.
 */
package se.elvivel.android.util

import java.io.Serializable

class Size(val width: Int, val height: Int): Serializable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Size

        if (width != other.width) return false
        return height == other.height
    }

    override fun hashCode(): Int {
        return width * 31 + height
    }

    companion object
}
