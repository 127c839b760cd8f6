/*
 * Pairs a height with a width, both stored as Long values.
 */
package se.elvivel.android.util.extensions

data class HeightWidth(
    val height: Long,
    val width: Long
)
