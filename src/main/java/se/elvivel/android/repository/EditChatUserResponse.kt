/*
 * Builds a domain User from the unwrapped API user by passing the current user's userId to
 * UserBuilder.fromApi and then calling build().
 */
package se.elvivel.android.repository

import se.elvivel.android.domain.api.UserWrapper
import se.elvivel.android.domain.user.User
import se.elvivel.android.domain.user.UserBuilder

internal class EditChatUserResponse(private val repository: Repository) {
    operator fun invoke(userWrapper: UserWrapper): User {
        return UserBuilder.fromApi(userWrapper.unwrap(), repository.currentUser.userId).build()
    }
}
