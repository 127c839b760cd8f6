/*
 * Wraps a map of users by ID and derives filtered views of it once, at construction. Each view
 * builds on usersNotRemoved, and later changes to a mutable map passed in do not show up in the
 * views. fromBlockStatusJoins builds the map from database join rows; joinUsernames and the
 * finders read from it.
 */
package se.elvivel.android.domain

import se.elvivel.android.db.entity.join.UserBlockStatusDbJoin
import se.elvivel.android.domain.user.User
import se.elvivel.android.domain.user.UserBuilder
import java.io.Serializable

open class ListUser(val usersById: Map<Long, User>) : Serializable {

    /**
     * Keeps entries whose remoteId is zero or negative.
     */
    val usersNotRemoved = usersById.filter { it.value.remoteId <= 0 }
    val usersNotCurrent = usersNotRemoved.filter { !it.value.isSelf }.values.toList()
    val mutedUsers = usersNotRemoved.filter { it.value.isFriend }
    val favoriteUsers = usersNotRemoved.filter { it.value.isVerified }.values.toList()
    val usersOnline = favoriteUsers.filter { it.isExpired() }

    companion object {
        fun fromBlockStatusJoins(userId: Long, list: List<UserBlockStatusDbJoin>): ListUser {
            val usersById = HashMap<Long, User>()
            list.forEach {
                // A repeated chatUser.userId overwrites the earlier entry.
                usersById[it.chatUser.userId] = UserBuilder.fromDbEntity(
                        it.chatUser, it.blockedUser, userId, it.blockedUsers
                ).build()
            }
            return ListUser(usersById)
        }

    }

    /**
     * Appends nicknames from usersNotCurrent and stops once the text reaches maxLength or maxUsers
     * names have been added, so the last name may run past maxLength. Example with maxLength 10,
     * maxUsers 3 and the names Anna, Bo, Carl: "Anna" (4) and "Anna, Bo" (8) continue, and "Anna,
     * Bo, Carl" (14) is returned. At least one name is added whenever the list is non-empty, even
     * when maxUsers is 0.
     */
    fun joinUsernames(maxLength: Int, maxUsers: Int): String {
        var usernameStr = ""
        var usernameSeparator = ""
        var numberOfUsersAdded = 0

        usersNotCurrent.map { it.chatNickname }.forEach {
            usernameStr += usernameSeparator + it
            numberOfUsersAdded++

            if (usernameStr.length < maxLength && numberOfUsersAdded < maxUsers) {
                usernameSeparator = ", "
            } else {
                return usernameStr.trim().replace(", " + "$".toRegex(), "")
            }
        }

        return usernameStr.trim().replace(", " + "$".toRegex(), "")
    }

    fun getUserById(userId: Long) = usersById[userId]

    fun findCurrentUser() = usersById.values.find { it.isSelf }

    fun findFirstOtherUser() = usersById.values.find { !it.isSelf }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ListUser) return false

        if (usersById != other.usersById) return false

        return true
    }

    override fun hashCode() = usersById.hashCode()

}
