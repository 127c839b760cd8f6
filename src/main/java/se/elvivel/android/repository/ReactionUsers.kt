/*
 * Groups reaction entries under one unicode string and checks whether a given user id is among
 * them.
 */
package se.elvivel.android.repository

import java.io.Serializable

data class ReactionUsers(val unicode: String, val users: List<ReactionData>) : Serializable {
    fun hasUserReacted(userStId: String): Boolean {
        val userIds = users.map { it.userStId }
        return userIds.contains(userStId)
    }
}
