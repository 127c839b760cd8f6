/*
 * A user's reaction, keyed by their string id, with its time and optional user.
 */
package se.elvivel.android.repository

import java.io.Serializable
import org.joda.time.DateTime
import se.elvivel.android.domain.user.User

data class ReactionData(val userStId: String, val setAt: DateTime, val user: User?) : Serializable
