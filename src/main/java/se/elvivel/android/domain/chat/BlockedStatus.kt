/*
 * Two block states, each carrying a text label; serializable and parcelable for passing between
 * components.
 */
package se.elvivel.android.domain.chat

import android.os.Parcelable
import java.io.Serializable
import kotlinx.parcelize.Parcelize

@Parcelize
enum class BlockedStatus(val label: String) : Serializable, Parcelable {
    NotBlocked(label = "unblocked"),

    Blocked(label = "blocked");

    companion object
}
