/*
 * Holds a width and a height, both zero unless given.
 */
package se.elvivel.android.util.extensions

data class WidthHeight(val width: Int = 0, val height: Int = 0)
