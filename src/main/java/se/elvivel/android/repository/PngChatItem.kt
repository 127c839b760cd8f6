/*
 * Wraps one group name from PNGRepository.getPngList for joinPNG.
 */
package se.elvivel.android.repository

data class PngChatItem(val name: String)
