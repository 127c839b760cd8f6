/*
 * Serializable sticker entry pairing a numeric id with a label.
 */
package se.mitarix.doodle.core.doodle

import java.io.Serializable

class DoodleSticker(val stickerId: Long, val label: String) : Serializable
