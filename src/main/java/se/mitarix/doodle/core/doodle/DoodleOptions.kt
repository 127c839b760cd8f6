/*
 * Serializable option bundle carrying the list of stickers to offer.
 */
package se.mitarix.doodle.core.doodle

import java.io.Serializable

class DoodleOptions(val stickers: List<DoodleSticker>) : Serializable
