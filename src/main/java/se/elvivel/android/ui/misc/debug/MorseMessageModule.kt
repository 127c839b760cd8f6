/*
 * Holds Morse data types: MorseMessage turns numeric codes into a dot-dash string, MorseSignal
 * wraps one list of codes, and MorseCreationCallback pairs an optional file with a list of
 * signals.
 */
package se.elvivel.android.ui.misc.debug

import android.content.Context
import java.io.File
import se.elvivel.android.file.SupertextPath

class MorseMessageModule(
        private val context: Context,
        private val path: SupertextPath
) {
    data class MorseCreationCallback(
            val file: File?,
            val morseSignals: List<MorseSignal>
    )

    companion object

    class MorseMessage() {
        val signals: MutableList<Int> = ArrayList()

        fun getString(): String {
            // 0 = dot, 1 = dash, 2 = gap between letters, 3 = gap between words
            return signals.joinToString(separator = "") {
                // For example, codes 0, 1, 2, 1 give ".- -", and any unknown code adds nothing.
                when (it) {
                    0 -> "."
                    1 -> "-"
                    2 -> " "
                    3 -> "/"
                    else -> ""
                }
            }
        }
    }

    data class MorseSignal(
            val signals: List<Int>
    )
}
